package com.telvozo.pos.printer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A document for a label printer: labels of a few lines each. With the printer's cutter on each label
 * (setting label.autocutter) every label is cut; otherwise they follow each other and one cut ends the roll.
 */
public class LabelDocument {

    private final List<Ticket> labels = new ArrayList<>();
    private final boolean autoCut;

    public LabelDocument(boolean autoCut) {
        this.autoCut = autoCut;
    }

    /** A new label at the end of the document, to write on. */
    public Ticket addLabel() {
        Ticket label = new Ticket();
        labels.add(label);
        return label;
    }

    public boolean isEmpty() {
        return labels.isEmpty();
    }

    public byte[] getBytes() {
        ByteArrayOutputStream doc = new ByteArrayOutputStream();
        for (int i = 0; i < labels.size(); i++) {
            // The last label always carries the cut, so without the cutter setting the roll is
            // still cut once, after the whole document. An empty document gives no bytes.
            doc.writeBytes(labels.get(i).getBytes(autoCut || i == labels.size() - 1));
        }
        return doc.toByteArray();
    }
}

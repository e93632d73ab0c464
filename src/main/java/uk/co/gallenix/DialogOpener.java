package uk.co.gallenix;

import java.awt.Window;

/**
 * Opens the PosApps dialog on the Swing thread (PosApps.init hands it to SwingUtilities.invokeLater).
 */
final class DialogOpener implements Runnable {

    private final PosApps posApps;
    private final Window owner;

    DialogOpener(PosApps posApps, Window owner) {
        this.posApps = posApps;
        this.owner = owner;
    }

    @Override
    public void run() {
        // The dialog gets the owner window exactly as given to the constructor.
        posApps.showDialog(owner);
    }
}

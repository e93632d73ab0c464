package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A photo of the kiosk's home page (a row of PHOTOS_BORNE): its file name under images/photosBorne/ of the
 * data folder.
 */
public class PhotoDispaly {

    private final String path;

    public PhotoDispaly(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Reads PATH of PHOTOS_BORNE. */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new PhotoDispaly(dr.getString(1));
            }
        };
    }
}

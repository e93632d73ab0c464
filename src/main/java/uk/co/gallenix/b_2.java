package uk.co.gallenix;

import java.awt.Window;

/**
 * Opens the PosApps dialog on the Swing thread (PosApps.init hands it to SwingUtilities.invokeLater).
 */
final class b_2 implements Runnable {

    private final PosApps posApps;
    private final Window owner;

    b_2(PosApps posApps, Window owner) {
        this.posApps = posApps;
        this.owner = owner;
    }

    @Override
    public void run() {
        posApps.showDialog(owner);
    }
}

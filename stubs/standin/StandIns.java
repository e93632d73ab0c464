/*
 * The stand-in program: the devices and services that can't be reached here, each listening on 127.0.0.1
 * (see README, "Stand-ins"). Started by: mvn -q compile exec:java -Dexec.mainClass=standin.StandIns
 */
package standin;

import java.io.File;

public class StandIns {

    public static void main(String[] args) throws Exception {
        String home = System.getProperty("user.home");
        new PrinterStandIn(9100, new File(System.getProperty("standin.printer.file",
                new File(home, "standin-printer.txt").getPath())));
        new StatsStandIn(9400, new File(System.getProperty("standin.stats.file",
                new File(home, "standin-stats.txt").getPath())));
        CashDroStandIn.start(CashDroStandIn.PORT);
        System.out.println("Stand-ins started");
        Thread.currentThread().join();
    }
}

package com.telvozo.pos.util;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The archive of a closed period: a folder "type-period id" beside the journal, holding the grand total of the
 * period (grandTotal.csv), the paid tickets of the business day (tickets.csv) and a copy of the journal (JET.csv).
 */
public class ArchivageUtils {

    private final DataLogicSales dlSales;
    private final String userId;

    public ArchivageUtils(DataLogicSales dlSales, String userId) {
        this.dlSales = dlSales;
        this.userId = userId;
    }

    /** Archives the period of the type ("j": a day) that ends on dateFinPeriode; returns its folder. */
    public File archivRecursive(String typePeriode, Date dateFinPeriode) throws IOException, BasicException {
        File dir = new File(Journal.folder, typePeriode + "-" + DataLogicSales.periodeId(typePeriode, dateFinPeriode));
        dir.mkdirs();
        GrandTotalPeriode total = dlSales.getGrandTotalPeriode(typePeriode, dateFinPeriode);
        if (total != null) {
            CSVUtil.writeStringsToCSVFile(new File(dir, "grandTotal.csv"), Arrays.asList(total.getEntete(), total.toString()));
        }
        // the business day: from its first hour to the end of its last hour (the next morning when it ends after midnight)
        Calendar from = Calendar.getInstance();
        from.setTime(dateFinPeriode);
        from.set(Calendar.HOUR_OF_DAY, AppLocal.dateStart);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        if (AppLocal.dateEnd < AppLocal.dateStart) {
            to.add(Calendar.DATE, 1);
        }
        to.set(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 1);
        CSVUtil.writeStringsToCSVFile(new File(dir, "tickets.csv"), dlSales.getTicketsArchive(from.getTime(), to.getTime()));
        if (Journal.getFile().exists()) {
            Files.copy(Journal.getFile().toPath(), new File(dir, "JET.csv").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }
}

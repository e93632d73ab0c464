/*
 * Imports customers and their addresses from a comma-separated file and exports all customers to
 * Clients.csv. Import reads every line after the header and pads it to 17 columns. It creates a
 * customer through DataLogicCustomers and, when a non-zero id comes back, adds one address built
 * from the remaining columns. Export writes the header of the first customer followed by the lines
 * of each customer.
 */
package com.telvozo.service;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.util.CSVUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;

public class CustomerService {

    private DataLogicCustomers dlCustomer;

    public CustomerService(DataLogicCustomers dlCustomer) {
        this.dlCustomer = dlCustomer;
    }

    /**
     * Returns 0.0 for null, empty or non-numeric text, so a bad number never stops an import:
     * "2.35" gives 2.35 and "abc" gives 0.0.
     */
    private Double parseValue(String value){
        if(value==null|| value.isEmpty()|| value.equals("")){
            return 0.0;
        }
        try {
            return Double.parseDouble(value);
        }catch (NumberFormatException e){
            return 0.0;
        }

    }

    public void importClients(File customersCSVFile) throws IOException {
        // A missing file is ignored without error.
        if(customersCSVFile.exists()){
            List<String> allDatas = FileUtils.readLines(customersCSVFile);
            if(allDatas!=null && !allDatas.isEmpty()){
                String[] columns = new String[17];
                int idCustomer = 0,max_length=17;
                // la premiere ligne est l'entete
                for(int i=1;i<allDatas.size();i++){
                    // With a plain split, a comma inside a field splits it, and trailing empty
                    // fields are dropped, so "a,b,," gives two columns.
                    columns = allDatas.get(i).split(",");
                    // completer les colonnes manquantes avec des valeurs vides
                    if(columns.length<max_length){
                        String[] secondsTab = new String[max_length-columns.length];
                        for(int j=0;j<(max_length-columns.length);j++){
                            secondsTab[j]= "";
                        }
                        columns = (String[]) ArrayUtils.addAll(columns,secondsTab);
                    }
                    for(String s : columns){
                    }
                    try {
                        // Rows whose first column is empty are skipped.
                        if(columns.length>=4&&!columns[0].equals("")){
                            String phone = columns[2]+"";
                            String phone2 = columns[3]+"";
                            // A 9-character number gets a leading 0, so 612345678 becomes
                            // 0612345678; numbers of other lengths stay as read.
                            if(phone!=null&&!phone.isEmpty()&&phone.length()==9){
                                phone = "0"+phone;
                            }
                            if(phone2!=null&&!phone2.isEmpty()&&phone2.length()==9){
                                phone2 = "0"+phone2;
                            }
                            CustomerInfoExt customer = new CustomerInfoExt(columns[0], phone,
                                    phone2, columns[1]);
                            idCustomer = dlCustomer.AddCustomerReturnId(customer);
                            // An address is added only when AddCustomerReturnId returns a non-zero
                            // id.
                            if(idCustomer!=0){
                                AddressInfo addressInfo = new AddressInfo(columns[6],columns[13]
                                        ,columns[5],columns[14],columns[10],columns[15],
                                        columns[16],columns[7],columns[9],columns[4],
                                        idCustomer,this.parseValue(columns[11]),
                                        this.parseValue(columns[12]),columns[8]);
                                dlCustomer.AddAddressCustomer(addressInfo);
                            }
                        }
                    }
                    catch (SQLException ex){
                        // Database errors are logged per row and the loop goes on with the next
                        // line, so one bad row does not stop the rest.
                        Logger.getLogger(CustomerService.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (BasicException ex) {
                        Logger.getLogger(CustomerService.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * The argument is treated as a folder, and output goes to Clients.csv inside it. With no
     * customers the file is still written, but it holds no lines, not even a header.
     */
    public void exportClients(File customersCSVFile) throws IOException, BasicException {
        List<String> customersWithAdresses = new ArrayList<>();
        List<CustomerInfoExt> customers = dlCustomer.getAllCustomers();

        if(customers.size() > 0 ) {
            customersWithAdresses.add(customers.get(0).getEnteteCSV());

            for (CustomerInfoExt customer : customers) {
                // The line string of one customer may hold several lines, and each of them is
                // added as its own CSV line.
                String[] lines = customer.getLineString().split("\n");
                for (String line : lines) {
                    customersWithAdresses.add(line);
                }
            }
        }
        CSVUtil.writeStringsToCSVFile(new File(customersCSVFile.getAbsolutePath() + File.separator + "Clients.csv"),customersWithAdresses);
    }


}

/*
 * Embeds a JavaFX screen in a Swing dialog for a point-of-sale host. init or processPayment first
 * records shared settings in the static AppContext, then a dialog opens showing the screen named
 * there. init also turns a ticket's lines and customer into receipt data for the email screen. The
 * Swing dialog is created first and its JavaFX content is filled in later on the JavaFX thread,
 * both using the one screen field.
 */
package uk.co.gallenix;

import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.co.gallenix.common.AppContext;
import uk.co.gallenix.common.Utilities;
import uk.co.gallenix.controller.PosAppsProperties;
import uk.co.gallenix.domain.Customer;
import uk.co.gallenix.domain.ReceiptProduct;
import uk.co.gallenix.payment.Handpoint;

public class PosApps {

	static Logger logger = Logger.getLogger (PosApps.class);
	/**
	 * One screen instance is reused by every dialog this object opens.
	 */
	PosAppsScreen screen = new PosAppsScreen();
			
	public PosApps () {
		  // Keeps the JavaFX runtime alive after its last scene closes, so later dialogs can still
		  // use it.
		  Platform.setImplicitExit(false);
		  String logging;
		  if ((logging = PosAppsProperties.getLogging()) == null) {
			  logging = "INFO";
		  }
	      // Any value not listed here leaves the logger's level unchanged.
	      switch (logging){
			case "INFO":
				logger.setLevel(Level.INFO);
				break;	
			case "DEBUG":
			logger.setLevel(Level.DEBUG);
			break;	
			case "ALL":
			logger.setLevel(Level.ALL);
			break;	
			case "OFF":
			logger.setLevel(Level.OFF);
			break;				
		  }
		  logger.debug("PosApps Constructor !");

	}
    
    final void showDialog(Window owner) {
       
    	JDialog dialog;
    	if (owner == null)
    	{
    		dialog = new JDialog();
    	}
    	else
    	{
    		dialog = new JDialog(owner);
    	}
		
		// Create JFXPanel
		final JFXPanel panel = new JFXPanel(); 
		// Add the panel to the dialog
		dialog.add(panel); 
		dialog.setSize(600, 430);
		dialog.setLocationRelativeTo(owner);
		// The dialog appears empty until the queued JavaFX task sets its scene.
		dialog.setVisible(true);
		
		// Create JavaFX scene
		Platform.runLater(new Runnable() {
			@Override public void run() {
				try { 
					if(PosAppsProperties.isPresent()) {
						// With properties present, the screen named in AppContext opens; otherwise
						// registration is shown first. Errors are only logged, which leaves the
						// dialog blank.
						screen.show(AppContext.initScreen);
					}else {
						screen.show("Registration");
					}
	
	        	Group root = new Group();
	            root.getChildren().addAll(screen);
	            panel.setScene(new Scene(root)); 
	            } catch (Exception e) {
					logger.error(e);
				}
	        }
		});
    }
    
    
	/**
	 * ticketInfo must be a TicketInfo or the cast throws, and initScreen must be non-null because
	 * equals is called on it. All values go into AppContext before the dialog is queued, so they
	 * are already set when the screen reads them.
	 */
	public void init(Object ticketInfo, String dbURL, String dbUser, String dbPassword, Window owner, String initScreen) {
		AppContext.setDbURL(dbURL);
		AppContext.setDbUser(dbUser);
		AppContext.setDbPassword(dbPassword);
		AppContext.setInitScreen(initScreen);
		AppContext.setTicketInfo((TicketInfo) ticketInfo);
		
		TicketInfo ticketInfo1 = (TicketInfo) ticketInfo;
		System.out.println("Print Ticket");
		Utilities.printTicket(ticketInfo1);
		
		if(initScreen.equals("Email")) {
			// create the data objects for the email receipt
			logger.debug("Printing ticket to file");
			CustomerInfoExt customer = ticketInfo1.getCustomer();
			logger.debug("***** Products ! *********");
			List<TicketLineInfo> ticketLines = ticketInfo1.getLines();
			List<ReceiptProduct> receiptProduct = new ArrayList<ReceiptProduct>();		
			for (TicketLineInfo ticketLine : ticketLines) {
				ReceiptProduct rp = new ReceiptProduct();
				rp.setProductId(ticketLine.getProductID());
				rp.setProductName(ticketLine.printName());
				rp.setQuantity((ticketLine.printMultiply()));
				// Each printed amount is read as a one-character currency symbol followed by the
				// number, so a price printed as "£2.50" gives symbol "£" and net price "2.50".
				rp.setReceiptTax(ticketLine.printTax().substring(1));
				rp.setReceiptTotal(ticketLine.printValue().substring(1));
				rp.setNetUnitPrice(ticketLine.printPrice().substring(1));
				rp.setGrossUnitPrice(ticketLine.printPriceTax().substring(1));
				rp.setCurrencySymbol(ticketLine.printPrice().substring(0, 1));
				
				receiptProduct.add(rp);
			}
			AppContext.setReceiptProducts(receiptProduct);
			// Without a customer or an email, the email is cleared, while any earlier Customer
			// stays in AppContext.
			if(customer!=null && customer.getEmail()!=null) {
				AppContext.setCustomerEmail(customer.getEmail());
				 Customer c = new Customer();
				 c.setFirstName(customer.getFirstname());
				 c.setLastName(customer.getLastname());
				 c.setEmailAddress(customer.getEmail());
				 AppContext.setCustomer(c);
			}else {
				// set customer to not available
				 AppContext.setCustomerEmail(null);
			}
		}
		
		// DialogOpener is queued on the Swing event thread with this object and the owner window.
		SwingUtilities.invokeLater(new DialogOpener(this, owner));
	}
	
	public void test() {
		 	
	}
	
	public void processPayment(Double amount) {
		
		AppContext.setInitScreen("Handpoint");
		// amount is unboxed in the comparison below, so a null amount throws a
		// NullPointerException.
		Handpoint.setAMOUNT(amount);
		
		Window win = null;
		if(amount > 0.0) {
			
			Window[] f = Window.getWindows(); 
			// The last active window in getWindows order becomes the owner; if none is active, win
			// stays null and showDialog builds an unowned dialog centred on screen.
			for(int i=0; i<f.length; i++) 
				{ 
					logger.debug(f[i].getName());
					if(f[i].isActive()) {
						win = f[i];
					}
				} 
			
		}else {
			Window[] f = Window.getWindows(); 
			for(int i=0; i<f.length; i++) 
				{ 
					logger.debug(f[i].getName());
					if(f[i].isActive()) {
						win = f[i];
					}
				} 			
		}
		
		showDialog(win);	
		
	}
    /**
     * Demo entry point: sets a local database in AppContext, shows a frame and opens the Email
     * screen for an empty ticket.
     */
    public static void main(String[] args) {
    	System.out.println("Please go to http://vendor.example for instructions in how to run posApps");
    	
    	// use this for derby db
    	AppContext.setDbURL("jdbc:derby:/Users/demo/unicentaopos-database;create=true");
    	AppContext.setDbUser("");
    	AppContext.setDbPassword("");

    	
	   	JFrame frame = new JFrame();
		frame.setTitle("Simple example");
		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);

		TicketInfo ticketInfo = new TicketInfo();
		
		PosApps posApps = new PosApps();
		posApps.init(ticketInfo, AppContext.getDbURL(), AppContext.getDbUser(), AppContext.getDbPassword(), frame, "Email");
    
    }
}

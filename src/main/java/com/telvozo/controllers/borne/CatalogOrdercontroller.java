/*
 * Runs the kiosk's product page for the shared order held in AppLocal.ticketBorne. initialize
 * builds one button per root category, shows the first category's products and fills the basket. A
 * product button adds one unit to the order and refreshes the basket list and the total. The order
 * type decides both which catalogue is queried and which price is shown. pay and cancel load the
 * next page through page and hand it this controller's scene so that page can restore it.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

/**
 * The kiosk's catalogue: the categories, the products of the order type at its price, and the basket of
 * AppLocal.ticketBorne. Its pay button opens the payment page, its cancel button the cancel page; both get
 * this scene to come back to.
 */
public class CatalogOrdercontroller {

    private JRootApp m_App;
    private Scene scene;
    private DataLogicSales dlSales;

    @FXML
    Label type_order;
    @FXML
    VBox pane_categories;
    @FXML
    FlowPane pane_products;
    @FXML
    ListView<String> basket;
    @FXML
    Label total;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
        // Kept so the payment and cancel pages can switch back to this same scene with its state
        // intact.
        this.scene = scene;
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        type_order.setText(AppLocal.ticketBorne.getType());
        List<CategoryInfo> categories = dlSales.getRootCategories();
        for (CategoryInfo category : categories) {
            Button button = new Button(category.getName());
            button.setPrefSize(200, 70);
            button.setOnAction(e -> loadProducts(category.getID()));
            pane_categories.getChildren().add(button);
        }
        // With no root category the product pane stays empty and only the basket is drawn.
        if (!categories.isEmpty()) {
            loadProducts(categories.get(0).getID());
        }
        loadBasket();
    }

    /** The products of the category sold in the order type, at the price of that type. */
    private void loadProducts(int categoryId) {
        // Any type other than exactly "A Emporter" is treated as on-site, so the "sp" catalogue is
        // queried.
        boolean emporter = "A Emporter".equals(AppLocal.ticketBorne.getType());
        pane_products.getChildren().clear();
        try {
            for (ProductInfoExt product : dlSales.getProductCatalogType(categoryId, emporter ? "emp" : "sp")) {
                // A product with a separate price per order type gets its sell price overwritten
                // on the loaded object. The button label and any line added later then both use
                // that type's price; for example, price_emp 8.50 on a takeaway order makes
                // getPriceSell return 8.50.
                if (product.isDifferent_price()) {
                    product.setPriceSell(emporter ? product.getPrice_emp() : product.getPrice_sp());
                }
                Button button = new Button(product.getName() + "\n" + Formats.CURRENCY.formatValue(product.getPriceSell()));
                button.setPrefSize(200, 120);
                button.setWrapText(true);
                button.setStyle("-fx-font-size: 18px;");
                button.setOnAction(e -> addProduct(product));
                pane_products.getChildren().add(button);
            }
        } catch (BasicException ex) {
            // A failed query is only logged; the pane keeps whatever buttons were added before the
            // failure, possibly none.
            Logger.getLogger(CatalogOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** One more of the product: on its line if the basket has one, else on a new line. */
    private void addProduct(ProductInfoExt product) {
        try {
            TicketLineInfo found = null;
            // The whole list is scanned, so if several lines hold the product, the last of them is
            // the one incremented.
            for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
                if (line.getProductID() == product.getID()) {
                    found = line;
                }
            }
            if (found != null) {
                found.setMultiply(found.getMultiply() + 1);
            } else {
                TaxInfo tax = dlSales.getTaxById(product.getTaxCategoryID());
                // A new line starts at quantity 1 and the current sell price, carrying the
                // product's tax and its rate; its printer id is then copied from the product.
                TicketLineInfo line = new TicketLineInfo(product, 1.0, product.getPriceSell(), tax, null, null,
                        product.isMenu(), tax.getRate(), null, null, 0, null, false, null);
                line.setPrinterID(product.getPrinterID());
                AppLocal.ticketBorne.addLine(line);
            }
        } catch (BasicException ex) {
            Logger.getLogger(CatalogOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Runs even after a logged failure, so the basket always shows what the ticket now holds.
        loadBasket();
    }

    private void loadBasket() {
        basket.getItems().clear();
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            basket.getItems().add(print(line));
        }
        total.setText("Total : " + AppLocal.ticketBorne.printTotal());
    }

    /** A line as the basket and the summary show it. */
    static String print(TicketLineInfo line) {
        // A line of quantity 2 reads "2 x Name   value", with three spaces before the printed
        // value; each part comes from the line's own print methods.
        return line.printMultiply() + " x " + line.printName() + "   " + line.printValue();
    }

    /** Loads a page of the kiosk into a scene of the screen's size with the kiosk's style sheets. */
    static Scene page(FXMLLoader loader, String fxml) throws IOException {
        // Loading through the caller's loader lets the caller then take the page's controller from
        // that same loader.
        Parent rootNode = loader.load(CatalogOrdercontroller.class.getResourceAsStream(fxml));
        Scene page = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(),
                AppVarUtils.getScreenDimension().getHeight());
        page.getStylesheets().add("/styles/styles.css");
        page.getStylesheets().add("/styles/app.css");
        return page;
    }

    public void pay() {
        // An empty order does not open payment; the button then does nothing.
        if (AppLocal.ticketBorne.getLinesCount() == 0) {
            return;
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            Scene page = page(loader, "/fx/templates/borne/payment_page.fxml");
            ((PaymentOrdercontroller) loader.getController()).initialize(m_App, scene);
            m_App.getFxPanel().setScene(page);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(CatalogOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void cancel() {
        try {
            FXMLLoader loader = new FXMLLoader();
            Scene page = page(loader, "/fx/templates/borne/cancel_page.fxml");
            ((CancelOrdercontroller) loader.getController()).initialize(m_App, scene);
            m_App.getFxPanel().setScene(page);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(CatalogOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

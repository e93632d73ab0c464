package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Controller {

    private AppView m_App;

    private int quantity;

    private TicketInfo ticket;

    private DataLogicSales dlSales;
    private List<OptionItemOrder> listChoiceSupplement;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<ProductTicket> listProducts;

    private String typeOrder;

    private Scene scene;
    private boolean mode_edition;
    @FXML
    GridPane pane_product;

    @FXML
    Button button_plan;
    protected String typeDisplay;
    protected DisplayCustomer displyCustomer;
    private int widthProduct;
    private int heightProduct;
    private int supportProduct;
    private int itemsSize;

    private CategoryInfo currentCategory;

    // --- Variable pour Product---
    private GridPane[] panesProduct;
    private int pageProduct;
    private int indexProduct;
    private int column;
    private int row;
    private static int numberColumnProduct = 5;
    private static int numberRowProduct = 5;
    // Number of pages for the pagination of the products
    private int numberPage;

    public void loadProduct(int idCategory) throws BasicException {
        widthProduct = (int) (AppVarUtils.getScreenDimension().getWidth() * .6) / numberColumnProduct;
        heightProduct = (int) (AppVarUtils.getScreenDimension().getHeight() * .4) / numberRowProduct;
        supportProduct = numberColumnProduct * numberRowProduct;

        // Clear the gridpane products
        pane_product.getChildren().clear();
        List<ProductInfoExt> products = new ArrayList<>();
        switch (typeOrder) {
            case "Sur Place":
                products = dlSales.getProductCatalogType(idCategory, "sp");
                break;
            case "A Emporter":
                products = dlSales.getProductCatalogType(idCategory, "emp");
                break;
            case "En Livraison":
                products = dlSales.getProductCatalogType(idCategory, "lv");
                break;
            case "BAR":
                products = dlSales.getProductCatalogType(idCategory, "bar");
                break;
            case "Terasse":
                products = dlSales.getProductCatalogType(idCategory, "terasse");
                break;
             case "Happy Hour":
                products = dlSales.getProductCatalogType(idCategory, "happy_hour");
                break;
            default:
                products = dlSales.getProductCatalogType(idCategory, "sp");
                break;
        }

        // Initialisation to calculate the number of gridpane
        int sizeProducts = products.size();
        itemsSize = products.size();
        if (!"2".equals(m_App.getAppUserView().getUser().getRole())) {
            sizeProducts++;
        }
        numberPage = (int) Math.ceil((double) sizeProducts / (double) supportProduct);

        panesProduct = new GridPane[numberPage];
        indexProduct = 0;
        row = 0;
        column = 0;
        for (int i = 0; i < numberPage; i++) {
            panesProduct[i] = new GridPane();
            panesProduct[i].setHgap((double) 5);
            panesProduct[i].setVgap((double) 5);
        }
        for (ProductInfoExt product : products) {
            final Button btnProduct = new Button();
            if (product.isDifferent_price()) {
                switch (typeOrder) {
                    case "Sur Place":
                        product.setPriceSell(product.getPrice_sp());
                        break;
                    case "A Emporter":
                        product.setPriceSell(product.getPrice_emp());
                        break;
                    case "En Livraison":
                        product.setPriceSell(product.getPrice_lv());
                        break;
                    case "BAR":
                        product.setPriceSell(product.getPrice_bar());
                        break;
                    case "Terasse":
                        product.setPriceSell(product.getPrice_terasse());
                        break;
                    case "Happy Hour":
                        product.setPriceSell(product.getPrice_happy_hour());
                        break;
                    default:
                        product.setPriceSell(product.getPrice_sp());
                        break;
                }
            }
            btnProduct.setPrefWidth(widthProduct);
            btnProduct.setPrefHeight(heightProduct);
            String color = "#f5a623";
            if (product.getColor() != null) {
                color = getColor(product.getColor());
            }
            btnProduct.setStyle("-fx-background-color: " + color + ";");
            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnProduct.getPrefHeight());
            paneName.setPrefWidth(btnProduct.getPrefWidth());
            String name = product.getName() + "\n" + Formats.CURRENCY.formatValue(product.getPriceSell());
            final Label nameProduct = new Label(name);
            // Align center
            nameProduct.setAlignment(Pos.CENTER);
            nameProduct.getStyleClass().add("text-white");

            nameProduct.setStyle("-fx-background-color: " + color + ";");

            // Wrap the text
            nameProduct.setWrapText(true);
            nameProduct.setPrefHeight(paneName.getPrefHeight());
            if ("venteDetail".equals(AppLocal.licence)) {
                Label m_labelStockQty = new Label(Formats.INT.formatValue(product.getQuantity()));
                m_labelStockQty.getStyleClass().add("m-badge-stock");
                nameProduct.setPrefWidth(paneName.getPrefWidth() * 0.7);
                paneName.add(nameProduct, 0, 0);
                paneName.add(m_labelStockQty, 1, 0);
            } else {
                nameProduct.setPrefWidth(paneName.getPrefWidth() );
                paneName.add(nameProduct, 0, 0);
            }

            btnProduct.setGraphic(paneName);

            btnProduct.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    if (mode_edition) {
                        loadEditProduct(product);
                    } else {
                        addProductToCommande(product);
                    }

                }
            });

            // add button product
            panesProduct[indexProduct].add(btnProduct, column, row);
            nextStep_Product(sizeProducts);

        }

        // add new product item
        if (!"2".equals(m_App.getAppUserView().getUser().getRole())) {

            final Button newProduct = new Button();
            newProduct.setWrapText(true);
            newProduct.setText("Nouveau Produit");
            newProduct.setPrefWidth(widthProduct);
            newProduct.setPrefHeight(heightProduct);

            newProduct.getStyleClass().add("bg-turquoise");

            panesProduct[indexProduct].add(newProduct, column, row);
            nextStep_Product(sizeProducts);

            /* Events Button */
            newProduct.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    loadNewProduct();

                }
            });
        }

        if (indexProduct < numberPage) {

            // add empty space
            while (row < numberRowProduct && column < numberColumnProduct) {
                final Button btnProduct = new Button();
                btnProduct.setPrefWidth(widthProduct);
                btnProduct.setPrefHeight(heightProduct);
                btnProduct.getStyleClass().add("btn_product_empty");

                // add button product
                panesProduct[indexProduct].add(btnProduct, column, row);

                // Move to the next column
                if (column < numberColumnProduct - 1) {
                    column++;
                    // Add a button for going previous and next
                    if (column == numberColumnProduct - 1 && row == numberRowProduct - 1
                            && sizeProducts > supportProduct) {
                        addBtnNextPrevious();
                        column++;
                    }

                } else {
                    // Reset the row and the column index
                    row++;
                    column = 0;
                }
            }
        }
        // Select to the rank 0
        pageProduct = 0;
        pane_product.add(panesProduct[pageProduct], 0, 0);

    }

    private void addProductToCommande(ProductInfoExt product) {
        if ("venteDetail".equals(AppLocal.licence)) {
            listChoiceIngredient = new ArrayList<>();
            listChoiceSupplement = new ArrayList<>();
            listProducts = new ArrayList<>();
            buttonTransition(product, getPorValue(), product.getM_dPriceSell(), listChoiceIngredient,
                    listChoiceSupplement, false, listProducts, null, 0, null, null);
        } else {
            laodPopUpSizeProduct(product);
        }
    }

    private void loadNewProduct() {
        try {
            String fxmlFile = "/fxml/popUp_newProduct.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

            final newProductController controller = (newProductController) loader.getController();

            final Scene scenePop = new Scene(rootNode, 600, 350);
            scenePop.getStylesheets().add("/styles/styles.css");

            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);

            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            List<TaxInfo> taxes = dlSales.getTax();

            controller.init(modalStage, taxes);
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {

                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    String nameProdut = (String) result[0];
                    double priceProduct = (double) result[1];
                    double quantity = (double) result[2];
                    if (quantity == 0d) {
                        quantity = 1;
                    }

                    TaxInfo taxe = (TaxInfo) result[3];
                    String barCode = (String) result[4];
                    if ((Boolean) result[5]) {
                        try {
                            if (currentCategory != null) {
                                ProductInfoExt productToAdd = new ProductInfoExt();
                                productToAdd.setName(nameProdut);
                                productToAdd.setCode(barCode);
                                switch (typeOrder) {
                                    case "Sur Place":
                                        productToAdd.setSp(true);
                                        productToAdd.setEmp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                    case "A Emporter":
                                        productToAdd.setEmp(true);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                    case "En Livraison":
                                        productToAdd.setEmp(false);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(true);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                    case "BAR":
                                        productToAdd.setEmp(false);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(true);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                         case "Terasse":
                                        productToAdd.setEmp(false);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(true);
                                        productToAdd.setHappy_hour(false);
                                        break;
                                         case "Happy Hour":
                                        productToAdd.setEmp(false);
                                        productToAdd.setSp(false);
                                        productToAdd.setLv(false);
                                        productToAdd.setBar(false);
                                        productToAdd.setTerasse(false);
                                        productToAdd.setHappy_hour(true);
                                        break;
                                    default:
                                        break;
                                }
                                productToAdd.setTaxCategoryID(taxe.getId());
                                productToAdd.setCategoryid(currentCategory.getID());
                                productToAdd.setPriceSell(priceProduct);
                                // the position among the category's products
                                productToAdd.setOrder_item(itemsSize);
                                // the quantity
                                productToAdd.setQuantity(quantity);
                                ProductInfoExt productResult = dlSales.addProduct(productToAdd);
                                listChoiceIngredient = new ArrayList<>();
                                listChoiceSupplement = new ArrayList<>();
                                listProducts = new ArrayList<>();
                                buttonTransition(productResult, 1d, productResult.getM_dPriceSell(),
                                        listChoiceIngredient, listChoiceSupplement, false, listProducts, null, 0, null,
                                        null);
                                loadProduct(currentCategory.getID());
                            }
                        } catch (BasicException | SQLException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });

        } catch (IOException | BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void loadPopOptions(ProductInfoExt product, double priceProduct, String sizeProduct)
            throws BasicException, IOException {
        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();
        List<SupplementProduct> options = dlSales.getSupplementsByProduct(product.getID());
        List<SupplementItemInfo> ingredients = dlSales.getIngredientsByProducts(product.getID());
        List<CarteOrderInfo> plats = dlSales.getCartesByItem(product.getID());

        if (options.size() <= 0 && ingredients.size() <= 0 && plats.size() <= 0) {
            /*
             * No options to choose: add the product directly to the ticket
             */
            buttonTransition(product, getPorValue(), priceProduct, listChoiceIngredient, listChoiceSupplement,
                    product.isMenu(), listProducts, sizeProduct, 0, null, null);
        } else {
            String fxmlFile = "/fxml/popUp_options.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

            final popUpOptionController controller = (popUpOptionController) loader.getController();

            final Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * .9,
                    AppVarUtils.getScreenDimension().getHeight() - 100);
            scenePop.getStylesheets().add("/styles/styles.css");

            final Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * .05);
            modalStage.setY(70);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            List<TicketLineInfo> listToSend = new ArrayList<>();
            listToSend.addAll(ticket.getLines());
            controller.init(getPorValue(), product.getID(), priceProduct, product.getName(), modalStage, m_App,
                    AppVarUtils.getScreenDimension().getWidth() * .9, listChoiceSupplement, listChoiceIngredient,
                    listProducts, 0, null, null, sizeProduct, listToSend, ticket.getDiscount(),
                    ticket.getTypeDiscount(), displyCustomer, typeDisplay, ticket.getLines().size());
            AppLocal.listPopUp.add(modalStage);
            modalStage.show();
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {

                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);

                    Object[] result = controller.getResult();
                    if ((Boolean) result[7]) {
                        listChoiceIngredient = (List<ItemOrderInfo>) result[0];
                        listChoiceSupplement = (List<OptionItemOrder>) result[1];
                        double quantity = (double) result[2];
                        double price = (double) result[3];
                        listProducts = (List<ProductTicket>) result[4];
                        double discountVal = (double) result[5];
                        String note = (String) result[6];
                        String labelDiscount = (String) result[8];

                        buttonTransition(product, quantity, price, listChoiceIngredient, listChoiceSupplement,
                                product.isMenu(), listProducts, sizeProduct, (int) discountVal, note, labelDiscount);

                    }
                }
            });

        }
    }

    public void initTicket() {
        ticket = new TicketInfo();

        ticket.setUser(m_App.getAppUserView().getUser().getUserInfo()); // User who sells
        ticket.setActiveCash(m_App.getActiveCashIndex());
        ticket.setDate(new Date()); // Set the date
        AppLocal.table = null;
        button_plan.setText("  Plan \n Table");
    }

    protected void buttonTransition(ProductInfoExt prod, double quantity, double price,
            List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu,
            List<ProductTicket> listProducts, String sizeProduct, int discount, String note, String labelDiscount) {
        int exist = 0;
        int index = -1;
        int j = 0;
        if (m_App.getProperties().getProperty("deactive.quantity") != null
                && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            for (TicketLineInfo line : ticket.getLines()) {
                exist = 0;
                if (prod.getID() == line.getProductID()) {
                    exist = 1;
                }
                if (exist == 1) {
                    if (line.getListIngredients().size() == 0 && line.getListIngredients().size() == listIngredients.size()
                            && line.getListSupplements().size() == 0
                            && line.getListSupplements().size() == listSupplements.size()
                            && line.getListProducts().size() == 0 && line.getListProducts().size() == listProducts.size()
                            && Objects.equals(line.getSizeProduct(), sizeProduct)) {
                        index = j;
                        break;
                    }
                }
                j++;
            }
            if (index == -1) {
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct,
                        discount, note, labelDiscount);
            } else {
                ticket.getLine(index).setMultiply((ticket.getLine(index).getMultiply() + quantity));
            }
        } else {
            for (TicketLineInfo line : ticket.getLines()) {
                exist = 0;
                if (prod.getID() == line.getProductID()) {
                    int sameOption = 0;
                    int sameIngredient = 0;
                    int sameProduct = 0;
                    exist = 1;
                    // chek ingredients
                    for (ItemOrderInfo ingredientTicket : line.getListIngredients()) {
                        for (ItemOrderInfo ingredientNew : listIngredients) {
                            if (ingredientNew.getIdCarte() == ingredientTicket.getIdCarte()
                                    && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct()
                                    && ingredientTicket.getSupplement() == ingredientNew.getSupplement()) {
                                sameIngredient++;
                            }
                        }
                    }
                    // chose option
                    for (OptionItemOrder ingredientTicket : line.getListSupplements()) {
                        for (OptionItemOrder ingredientNew : listSupplements) {
                            if (ingredientNew.getIdCarte() == ingredientTicket.getIdCarte()
                                    && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct()
                                    && ingredientTicket.getSupplement() == ingredientNew.getSupplement()
                                    && ingredientTicket.getNumberOption() == ingredientNew.getNumberOption()) {
                                sameOption++;
                            }
                        }
                    }
                    // chose product
                    for (ProductTicket product : line.getListProducts()) {
                        for (ProductTicket productNew : listProducts) {
                            if (product.getIdCarte() == productNew.getIdCarte()
                                    && product.getIdProduct() == productNew.getIdProduct()
                                    && product.getNumberProduct() == productNew.getNumberProduct()) {
                                sameProduct++;
                            }
                        }
                    }
                    if (sameOption == line.getListSupplements().size()
                            && sameOption == listSupplements.size()
                            && sameIngredient == line.getListIngredients().size()
                            && sameIngredient == listIngredients.size()
                            && sameProduct == line.getListProducts().size()
                            && sameProduct == listProducts.size()) {
                        exist = 1;
                    } else {
                        exist = 0;
                    }

                }
                if (exist == 1) {
                    if (line.getListIngredients().size() == listIngredients.size()
                            && line.getListSupplements().size() == listSupplements.size()
                            && line.getListProducts().size() == listProducts.size()
                            && Objects.equals(line.getSizeProduct(), sizeProduct)) {
                        index = j;
                        break;
                    }
                }
                j++;
            }
            if (index == -1) {
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct,
                        discount, note, labelDiscount);
            } else {
                ticket.getLine(index).setMultiply((ticket.getLine(index).getMultiply() + quantity));
            }
        }
        loadPanier();
    }

}

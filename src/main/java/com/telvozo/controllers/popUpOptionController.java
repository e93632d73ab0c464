/*
 * Runs the options pop-up for one basket line and hands its choices back through getResult. init
 * reads the product's supplement groups, removable ingredients and menu courses from
 * DataLogicSales, and builds a Group of toggle buttons for each one, pre-selecting the line's
 * earlier choices. Each toggle passes through choose, which enforces the group's limit, and then
 * through refresh, which reprices the line and previews the whole order on the customer display.
 * validate turns the selected buttons into the result lists and closes the stage, so the caller
 * should read getResult only after the stage has closed.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The options of a product before it goes into the basket, or of a basket line being edited
 * (popUp_options.fxml): the items of each supplement group of the product (up to "number" of them; the
 * "number_free" cheapest of those chosen are free, the others add their price to the unit price), the
 * ingredients that can be taken out, and for a menu the product(s) chosen in each course (up to the course's
 * number); then quantity, discount (an amount off the line), discount label and note. The customer display
 * shows the line and the order total as they change. Supplements and ingredients of the product itself have
 * idCarte 0.
 * Result: [0] List&lt;ItemOrderInfo&gt; ingredients taken out, [1] List&lt;OptionItemOrder&gt; supplements,
 * [2] Double quantity, [3] Double unit price with the supplements, [4] List&lt;ProductTicket&gt; menu products,
 * [5] Double discount, [6] String note, [7] Boolean validated, [8] String discount label.
 */
public class popUpOptionController {

    /**
     * The kind of a Group decides how validate turns a chosen button into a result item, and only
     * SUPPLEMENTS groups count in supplementsPrice.
     */
    private static final int SUPPLEMENTS = 0;
    private static final int INGREDIENTS = 1;
    private static final int COURSE = 2;

    @FXML
    private Label label_name;
    @FXML
    private Label label_price;
    @FXML
    private VBox box_options;
    @FXML
    private TextField text_quantity;
    @FXML
    private TextField text_discount;
    @FXML
    private TextField text_labelDiscount;
    @FXML
    private TextField text_note;
    @FXML
    private Label label_error;

    private Stage stage;
    private int productId;
    private String productName;
    /** The unit price without the supplements. */
    private double basePrice;
    private double buttonWidth;
    /**
     * Copied into every supplement OptionItemOrder built by validate.
     */
    private boolean separate;
    private List<TicketLineInfo> lines;
    private double ticketDiscount;
    private String ticketTypeDiscount;
    private DisplayCustomer displayCustomer;
    /**
     * The position of the edited line in lines; an index at or beyond its size means a new line,
     * which the preview appends.
     */
    private int lineIndex;
    /** The product's options were read; else validating would drop those of the edited line. */
    private boolean loaded;
    private final List<Group> groups = new ArrayList<>();
    /**
     * Stays the array built in init, with validated false, unless validate succeeds.
     */
    private Object[] result;

    /** A list of choices: a supplement group, the ingredients, or a course of the menu. */
    private static final class Group {
        final int kind;
        final int id;
        final String name;
        /** How many can be chosen, 0 for any number. */
        final int max;
        /**
         * Used only for supplement groups: how many of the cheapest chosen items cost nothing.
         */
        final int free;
        /**
         * Holds only ToggleButtons, which is why chosen() can cast every child.
         */
        final FlowPane pane = new FlowPane(8, 8);

        Group(int kind, int id, String name, int max, int free) {
            this.kind = kind;
            this.id = id;
            this.name = name;
            this.max = max;
            this.free = free;
        }

        /**
         * Recomputed on each call from the buttons' current state; no selection is stored
         * elsewhere.
         */
        List<ToggleButton> chosen() {
            return pane.getChildren().stream().map(n -> (ToggleButton) n).filter(ToggleButton::isSelected)
                    .collect(Collectors.toList());
        }
    }

    public void init(double quantity, int productId, double price, String productName, Stage stage, AppView app,
            double width, List<OptionItemOrder> supplements, List<ItemOrderInfo> ingredients,
            List<ProductTicket> products, double discount, String note, String labelDiscount, String size,
            List<TicketLineInfo> lines, double ticketDiscount, String ticketTypeDiscount,
            DisplayCustomer displayCustomer, String typeDisplay, int lineIndex) {
        this.stage = stage;
        this.productId = productId;
        this.productName = productName;
        // Six buttons fit across the pane after 100 pixels of margin, e.g. a width of 1300 gives
        // 200 per button.
        this.buttonWidth = (width - 100) / 6;
        this.lines = lines;
        this.ticketDiscount = ticketDiscount;
        this.ticketTypeDiscount = ticketTypeDiscount;
        this.displayCustomer = displayCustomer;
        this.lineIndex = lineIndex;
        // Only the exact property value "yes" turns it on; a missing property leaves it false.
        separate = "yes".equals(app.getProperties().getProperty("separate.option"));
        // This default is what the caller gets back on cancel, or when the options could not be
        // read.
        result = new Object[] {new ArrayList<ItemOrderInfo>(), new ArrayList<OptionItemOrder>(), quantity, price,
            new ArrayList<ProductTicket>(), discount, note == null ? "" : note, false,
            labelDiscount == null ? "" : labelDiscount};

        label_name.setText(size == null ? productName : productName + " (" + size + ")");
        text_quantity.setText(Formats.DOUBLE.formatValue(quantity));
        text_discount.setText(discount > 0 ? Formats.DOUBLE.formatValue(discount) : "");
        text_note.setText((String) result[6]);
        text_labelDiscount.setText((String) result[8]);
        try {
            DataLogicSales dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
            for (SupplementProduct s : dlSales.getSupplementsByProduct(productId)) {
                Group g = addGroup(new Group(SUPPLEMENTS, s.getId_supplement(), s.getName(), s.getNumber(),
                        s.getNumber_free()), s.getName() + " (" + s.getNumber() + " au choix"
                        + (s.getNumber_free() > 0 ? ", " + s.getNumber_free() + " offert" : "") + ")");
                for (SupplementItemInfo item : dlSales.getItemsBySupplement(s.getId_supplement())) {
                    addChoice(g, item.getName() + "\n+" + Formats.CURRENCY.formatValue(item.getPrice()), item,
                            supplements.stream().anyMatch(o -> o.getIdCarte() == 0
                                    && o.getIdProduct() == productId && o.getSupplement() == item.getId()));
                }
            }
            List<SupplementItemInfo> removable = dlSales.getIngredientsByProducts(productId);
            if (!removable.isEmpty()) {
                // The ingredients group has no limit (max 0) and no free items.
                Group g = addGroup(new Group(INGREDIENTS, 0, "", 0, 0), "Ingrédients à retirer");
                for (SupplementItemInfo item : removable) {
                    addChoice(g, "Sans " + item.getName(), item, ingredients.stream().anyMatch(i -> i.getIdCarte() == 0
                            && i.getIdProduct() == productId && i.getSupplement() == item.getId()));
                }
            }
            for (CarteOrderInfo carte : dlSales.getCartesByItem(productId)) {
                Group g = addGroup(new Group(COURSE, carte.getId(), carte.getName(), carte.getNumber_carte(), 0),
                        carte.getName() + " (" + carte.getNumber_carte() + " au choix)");
                for (ProductInfoExt p : dlSales.getProductsByCarte(carte.getId())) {
                    // A menu product is pre-selected when an earlier choice has the same course id
                    // and product id.
                    addChoice(g, p.getName(), p, products.stream().anyMatch(t -> t.getIdCarte() == carte.getId()
                            && t.getIdProduct() == p.getID()));
                }
            }
            // Reached only if every read succeeded; after a BasicException, loaded stays false and
            // validate does nothing.
            loaded = true;
        } catch (BasicException ex) {
            Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
            label_error.setText("Impossible de charger les options du produit");
        }
        // an edited line's price already holds its supplements
        basePrice = price - supplementsPrice();
        // The listeners are added after the fields are filled, so those setText calls cannot
        // refresh before basePrice is known.
        text_quantity.textProperty().addListener((o, a, b) -> refresh());
        text_discount.textProperty().addListener((o, a, b) -> refresh());
        refresh();
    }

    private Group addGroup(Group group, String title) {
        Label label = new Label(title);
        label.setStyle("-fx-font-weight: bold;");
        // The title and its pane are appended in the order the groups are added, which is also the
        // order validate walks them.
        box_options.getChildren().addAll(label, group.pane);
        groups.add(group);
        return group;
    }

    private void addChoice(Group group, String text, Object item, boolean chosen) {
        ToggleButton button = new ToggleButton(text);
        button.setUserData(item);
        // The selection is set before the listener is attached, so pre-selection neither runs the
        // limit check nor refreshes early.
        button.setSelected(chosen);
        button.setWrapText(true);
        button.setPrefSize(buttonWidth, 60);
        button.selectedProperty().addListener((o, was, now) -> choose(group, button, now));
        group.pane.getChildren().add(button);
    }

    /** One more chosen past the group's number: it replaces the other when one only is allowed, else it is refused. */
    private void choose(Group group, ToggleButton button, boolean chosen) {
        // The listener fires after the change, so chosen() already includes this button; one over
        // max means it is one too many. E.g. with max 2, a third pick gives a size of 3, which is
        // greater than 2.
        if (chosen && group.max > 0 && group.chosen().size() > group.max) {
            if (group.max == 1) {
                // Each deselection fires choose again with false, which skips this check and just
                // refreshes.
                group.chosen().stream().filter(b -> b != button).forEach(b -> b.setSelected(false));
            } else {
                // This fires choose with false, which refreshes, so the return avoids a second
                // refresh.
                button.setSelected(false);
                return;
            }
        }
        refresh();
    }

    /** What the chosen supplements add to the unit price: in each group, the free number of the cheapest are free. */
    private double supplementsPrice() {
        double total = 0;
        for (Group g : groups) {
            if (g.kind == SUPPLEMENTS) {
                // Prices are sorted ascending, so starting the sum at index free drops the
                // cheapest. E.g. 1.00, 2.00 and 0.50 with free 1 become 0.50, 1.00, 2.00, and the
                // total is 3.00.
                List<Double> prices = g.chosen().stream().map(b -> ((SupplementItemInfo) b.getUserData()).getPrice())
                        .sorted().collect(Collectors.toList());
                for (int i = g.free; i < prices.size(); i++) {
                    total += prices.get(i);
                }
            }
        }
        return total;
    }

    private double price() {
        // Rounded to cents, e.g. 10.1 + 0.2, which gives 10.299999… in doubles, shows as 10.30.
        return Math.round((basePrice + supplementsPrice()) * 100) / 100.0;
    }

    /** Shows the unit price, and the line and the order total on the customer display. */
    private void refresh() {
        double price = price();
        label_price.setText(Formats.CURRENCY.formatValue(price));
        double quantity = PopUpFields.number(text_quantity, 1);
        double discount = PopUpFields.number(text_discount, 0);
        // A NaN marks unreadable text: the price label is already updated, but the display keeps
        // its last preview.
        if (Double.isNaN(quantity) || Double.isNaN(discount)) {
            return;
        }
        TicketLineInfo line = new TicketLineInfo(productName, quantity, price, null, 0, false, null, null, null);
        line.setDiscount(discount);
        // A copy, so the order's own list is never changed by the preview.
        List<TicketLineInfo> preview = new ArrayList<>(lines);
        // Replaces the edited line, or adds the new one at the end.
        if (lineIndex < preview.size()) {
            preview.set(lineIndex, line);
        } else {
            preview.add(line);
        }
        TicketInfo order = new TicketInfo();
        order.setLines(preview);
        order.setDiscount(ticketDiscount);
        order.setTypeDiscount(ticketTypeDiscount);
        displayCustomer.display(productName + " " + Formats.CURRENCY.formatValue(line.getPriceAfterDiscount()),
                "Total : " + order.printTotal(), order, null);
    }

    public void plus() {
        double quantity = PopUpFields.number(text_quantity, 1);
        // Unreadable text restarts at 1; setting the text fires the listener, which refreshes.
        text_quantity.setText(Formats.DOUBLE.formatValue(Double.isNaN(quantity) ? 1 : quantity + 1));
    }

    public void minus() {
        double quantity = PopUpFields.number(text_quantity, 1);
        // Never goes below 1, e.g. 1.5 becomes max(1, 0.5) = 1.
        text_quantity.setText(Formats.DOUBLE.formatValue(Double.isNaN(quantity) ? 1 : Math.max(1, quantity - 1)));
    }

    public void validate() {
        // Without the product's options, validating would return empty lists in place of the
        // line's real ones, so only cancel can close the pop-up.
        if (!loaded) {
            return;
        }
        double quantity = PopUpFields.number(text_quantity, 1);
        double discount = PopUpFields.number(text_discount, 0);
        // The quantity must be positive and the discount zero or more; on failure the stage stays
        // open with the message shown.
        if (Double.isNaN(quantity) || quantity <= 0) {
            label_error.setText("Quantité invalide");
            return;
        }
        if (Double.isNaN(discount) || discount < 0) {
            label_error.setText("Remise invalide");
            return;
        }
        List<ItemOrderInfo> ingredients = new ArrayList<>();
        List<OptionItemOrder> supplements = new ArrayList<>();
        List<ProductTicket> products = new ArrayList<>();
        for (Group g : groups) {
            for (ToggleButton b : g.chosen()) {
                if (g.kind == COURSE) {
                    ProductInfoExt p = (ProductInfoExt) b.getUserData();
                    // Each course product counts once, with the group's id and name as its course.
                    products.add(new ProductTicket(g.id, p.getID(), 1, p.getName(), g.name, p.getPrinterID()));
                } else {
                    SupplementItemInfo item = (SupplementItemInfo) b.getUserData();
                    if (g.kind == SUPPLEMENTS) {
                        // Supplements of the product itself get idCarte 0 and carry the group's
                        // free count.
                        supplements.add(new OptionItemOrder(0, productId, item.getId(), item.getName(), productName,
                                "", 1, false, item.getPrice(), 0, g.free, separate));
                    } else {
                        ingredients.add(new ItemOrderInfo(0, productId, item.getId(), item.getName(), productName, ""));
                    }
                }
            }
        }
        // The price is read again here, so it includes the final selection.
        result = new Object[] {ingredients, supplements, quantity, price(), products, discount, text_note.getText(),
            true, text_labelDiscount.getText()};
        stage.close();
    }

    public void cancel() {
        // Leaves result as it is, so validated stays false.
        stage.close();
    }

    public Object[] getResult() {
        return result;
    }
}

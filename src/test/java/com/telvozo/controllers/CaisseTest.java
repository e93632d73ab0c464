/*
 * Runs the caisse end to end through the inherited CaisseDriver helpers. Each test opens the app
 * as a user, with option flags and extra SQL rows, then drives it by button texts and "#id=value"
 * entries passed to ui. The checks read back the basket as a string, the printed paper and
 * database rows. Between them the tests cover order types and prices, paging of the category and
 * product panes, edit mode, the different payments, duplicates and the cash closing. The helper
 * pages defined here collects every label over three pages of a pane and then returns to the first
 * page.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.components.HBoxCell;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.test.CaisseDriver;
import com.telvozo.test.SwingFind;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The caisse (JCaissePanel: caisse.fxml and Controller) worked as a user does, on an in-memory database. */
class CaisseTest extends CaisseDriver {

    @Test
    void orderTypesChangeThePricesShown() throws Exception {
        // The three option names enable the extra order types, and the UPDATE gives product 1 its
        // Bar and Terrasse prices.
        open("Administrateur", "order.bar order.terasse order.happyHour",
                "UPDATE PRODUCTS SET PRICE_BAR = 9.5, PRICE_TERASSE = 10 WHERE ID = 1");
        String shown = "";
        for (String type : new String[] {"A Emporter", "Bar", "Terrasse", "Happy Hour", "Sur Place"}) {
            ui(type, "Burgers");
            // substring(13) drops "Cheeseburger\n", 12 letters plus the newline, which leaves only
            // the price the button shows for the current order type.
            shown += fx(() -> find(c.pane_product, "Cheeseburger").getText().substring(13)) + " ";
        }
        assertEquals("€8,00 €9,50 €10,00 €7,00 €8,50 ", shown);
    }

    @Test
    void browseAndAddWithQuantitySizeAndOptions() throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= 28; i++) {
            // The 28 new categories get ORDER_CATEGORY 4 to 31, so they come after the existing
            // ones and push "Cat 14" off the first page.
            rows.add("INSERT INTO CATEGORIES (NAME, ORDER_CATEGORY) VALUES ('Cat " + i + "', " + (3 + i) + ")");
            // Every Vin product goes into category 4 at 2,50, which gives that category more
            // products than one page holds.
            rows.add("INSERT INTO PRODUCTS (NAME, CATEGORY, TAX_ID, PRICE_SELL, ORDER_ITEM) VALUES ('Vin " + i
                    + "', 4, 2, 2.5, " + i + ")");
        }
        // Pizza has different prices and several sizes; under A Emporter its senior size takes
        // PRICE_EMP_SENIOR, 10.
        rows.add("INSERT INTO PRODUCTS (NAME, CATEGORY, TAX_ID, DIFFERENT_PRICE, MANY_SIZE, PRICE_SP_SENIOR, "
                + "PRICE_EMP_SENIOR) VALUES ('Pizza', 5, 2, TRUE, TRUE, 11, 10)");
        open("Administrateur", "", rows.toArray(new String[0]));
        run(() -> {
            // "Cat 14" is absent from the first page, so arrow 1, the next page, has to bring it
            // into view; arrow 0 goes back.
            assertNull(find(c.pane_categories, "Cat 14"));
            arrow(c.pane_categories, 1);
            click(c.pane_categories, "Cat 14");
            arrow(c.pane_categories, 0);
            click(c.pane_categories, "Cat 1");
            assertNull(find(c.pane_product, "Vin 25"));
            arrow(c.pane_product, 1);
        });
        // The leading "3" sets the quantity for the next product: 3 × 2,50 = 7,50 for Vin 25.
        ui("3", "Vin 25", "A Emporter", "Cat 2", "Pizza", "Senior", "Burgers", "Cheeseburger", "Bacon", "Valider");
        // Worked total: 7,50 + 10,00 + (8,00 + 1,50 for the Bacon) = 27,00.
        assertEquals("3|Vin 25|€7,50|X|1|Pizza (senior)|€10,00|X|1|Cheeseburger\n  + Bacon|€9,50|X|", basket());
        assertEquals("Total : €27,00", fx(c.text_total::getText));
    }

    @Test
    void basketEditDeleteNextMiscellaneousAndDiscount() throws Exception {
        open("Administrateur", "");
        ui("Burgers", "Frites", "Boissons", "Coca", "Café");
        // A MOUSE_CLICKED event with click count 2 on the first basket row, which is Frites, opens
        // its edit pop-up, where the quantity is set to 2.
        run(() -> ((Node) c.listView.getItems().get(0)).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0,
                0, MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, true, false, false, null)));
        ui("#text_quantity=2", "Valider");
        // Row 2 is the Café line; firing its button removes it from the basket.
        run(() -> ((HBoxCell) c.listView.getItems().get(2)).getButton().fire());
        ui("Suivant", "Produit Divers", "#text_name=Vin maison", "#text_price=4,5", "Ajouter", "Remise",
                "#text_discount=10", "Valider");
        // The global 10 % discount is 10 % of 6,00 + 2,50 + 4,50 = 13,00, which is 1,30, giving a
        // total of 11,70.
        assertEquals("2|Frites|€6,00|X|1|Coca-Cola 33cl|€2,50|X||---------Faire Suivre-------------||X|"
                + "1|Vin maison|€4,50|X||Promotion globale 10%|-€1,30|X|", basket());
        assertEquals("Total : €11,70", fx(c.text_total::getText));
    }

    @Test
    void barcodeAddsItsProductAndAnUnknownCodeNothing() throws Exception {
        open("Administrateur", "");
        for (String code : new String[] {"2000000000022", "2000000000091", "123"}) {
            run(() -> {
                // Each code is typed into the scanner field and then confirmed by an ENTER key
                // press, as a scanner would do.
                c.jTextFieldBarCodeScanner.setText(code);
                c.jTextFieldBarCodeScanner.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER,
                        false, false, false, false));
            });
        }
        // Out of the three codes, the basket ends with a single Frites line of quantity 1.
        assertEquals("1|Frites|€3,00|X|", basket());
    }

    @Test
    void editModeAddsAndMovesAtOnceButNotForAWaiter() throws Exception {
        open("Administrateur", "");
        // The first Enregistrer is refused with the first barcode, so the second barcode is typed
        // into the same open pop-up.
        ui("Nouvelle Categorie", "#text_name=Glaces", "Enregistrer", "Burgers", "Nouveau Produit", "#text_name=Wrap",
                "#text_price=6,5", "#text_barcode=2000000000078", "Enregistrer", // refused: the pop-up stays open
                "#text_barcode=2000000000077", "Enregistrer", "Activer edition", "Wrap");
        // With edit mode on, clicking Wrap opens its edit pop-up; position 1 moves it to the front
        // of the pane.
        run(() -> ((Spinner<Integer>) popup().lookup("#spinner_position")).getValueFactory().setValue(1));
        ui("Enregistrer");
        // Only labels that show a price are kept, and distinct removes repeated labels, leaving
        // the product order.
        assertEquals("Wrap\n€6,50 Cheeseburger\n€8,50 Frites\n€3,00", fx(() -> all(c.pane_product).filter(l -> l
                instanceof Labeled).map(l -> String.valueOf(((Labeled) l).getText())).filter(t -> t.contains("€"))
                .distinct().collect(Collectors.joining(" "))));
        ui("Glaces");
        run(() -> ((Spinner<Integer>) popup().lookup("#spinner_position")).getValueFactory().setValue(1));
        ui("Enregistrer");
        assertEquals("Glaces Burgers Boissons Menus", fx(() -> all(c.pane_categories).filter(l -> l instanceof Labeled)
                .map(l -> ((Labeled) l).getText()).limit(4).collect(Collectors.joining(" "))));
        // In edit mode the click on Wrap also added it to the basket.
        assertEquals("1|Wrap|€6,50|X|", basket());
        open("Serveur", "");
        ui("Burgers");
        // For a Serveur the create buttons and the edit button are absent, so each find returns
        // null and the three concatenate as "nullnullnull".
        assertEquals("nullnullnull", fx(() -> "" + find(c.pane_categories, "Nouvelle") + find(c.pane_product, "Nouveau")
                + find(c.button_caisse, "Activer")));
    }

    @Test
    void quickCashAndCardStoreTheOrderPrintItAndEmptyTheBasket() throws Exception {
        // This option also prints a kitchen ticket, hence the check for "CUISINE" on each order.
        open("Administrateur", "print.ticketCuisine");
        for (String pay : new String[] {"Espèces", "CB"}) {
            ui("Burgers", "Frites", "Suivant", "Boissons", "Coca", pay);
            // The cash order takes number 1 and the card order number 2.
            String paper = printed("Commande n\u00b0 " + (pay.equals("CB") ? 2 : 1));
            assertTrue(paper.contains("TOTAL TTC") && paper.contains("CUISINE"), paper);
        }
        // Worked total: each order is Frites 3,00 plus Coca 2,50 = 5,50.
        assertEquals("[1 paid 5.5, 2 paid 5.5]", rows(3, "SELECT NUMERO_ORDER, STATUS, TOTAL FROM TICKETS ORDER BY 1"));
        assertEquals("[Espece, CB]", rows(1, "SELECT NAME FROM PAYMENTS ORDER BY ID"));
        // After two orders the stored counter stands at 3.
        assertEquals("[3]", rows(1, "SELECT NUMERO FROM ORDER_NUMBER"));
        // the tax split of a line: 3,00 at 10 % is 2,73 without tax and 0,27 of tax
        assertEquals("[2.73 0.27, 2.73 0.27]", rows(2, "SELECT CAST(HT_AMOUNT * 100 + 0.5 AS INT) / 100e0, "
                + "CAST(TAX_AMOUNT * 100 + 0.5 AS INT) / 100e0 FROM TICKETLINES WHERE IS_PAID AND PRODUCT_ID = 2"));
        // The SQL above rounds to cents by adding 0.5 to the cent value before the INT cast
        // truncates it; both payments left the basket empty.
        assertEquals("", basket());
    }

    @Test
    void payingAsksATableAndABuzzerThenTakesTwoPayments() throws Exception {
        // The options make a table and a buzzer mandatory and turn off the table plan, so tables
        // are offered as buttons.
        open("Administrateur", "mandatory.table deactive.plan mandatory.bip");
        // After CB, three backspaces clear the amount field and 2 is typed in; cash then covers
        // the remaining 3.5, so 2 + 3.5 = 5.5 pays both lines.
        ui("Burgers", "Frites", "Boissons", "Coca", "Encaisser", "#text_persons=2", "Table 4", "#text_bipper=7",
                "Sur Place", "Payer tout", "CB", "\u2190", "\u2190", "\u2190", "2", "Valider le montant", "Esp", "3",
                ".", "5", "Valider le montant", "Terminer");
        // Joining PLACES yields the chosen table's number 4 alongside the buzzer 7.
        assertEquals("[4 7 paid]", rows(3, "SELECT P.NUMERO, T.BIPPER, T.STATUS FROM TICKETS T "
                + "JOIN PLACES P ON P.ID = T.TABLE_ID"));
        assertEquals("[CB 2.0, Espece 3.5]", rows(2, "SELECT NAME, PAID FROM PAYMENTS ORDER BY ID"));
        assertEquals("[2]", rows(1, "SELECT COUNT(*) FROM TICKETLINES WHERE IS_PAID"));
        assertEquals("", basket());
    }

    @Test
    void overTenderedCashRemovedThenPaidAgainGivesTheRightChange() throws Exception {
        open("Administrateur", "");
        String before = printed("");
        ui("Burgers", "Frites", "Encaisser", "Payer tout", "€50,00");
        // Removes the €50,00 cash row with its X button, so the whole 3,00 is due again.
        run(() -> click(popup().lookup("#payment_pane"), "X"));
        assertEquals("Reste à payer : €3,00", fx(() -> find(popup().lookup("#total_pane"), "").getText()));
        // Paying €5,00 against 3,00 leaves 2,00 to give back; clicking "A rendre : €2,00"
        // completes the payment.
        ui("€5,00", "A rendre : €2,00");
        // Cutting off the earlier length keeps only what was printed during this test.
        String paper = printed("Rendu").substring(before.length());
        assertTrue(paper.matches("(?s).*Espece +€5,00\n.*Rendu +€2,00\n.*"), paper);
    }

    @Test
    void duplicatesAreNumberedAndShowThePayments() throws Exception {
        open("Administrateur", "");
        // Worked split: the ticket is paid with €5,00 in cash and the remaining 1,50 by card,
        // which is what each duplicate must show.
        ui("Boissons", "Coca", "Eau", "Eau", "Encaisser", "Payer tout", "€5,00", "CB", "Valider le montant",
                "Terminer", "Rappel");
        run(CaisseTest::select);
        String before = printed("");
        ui("Imprimer un duplicata", "Imprimer un duplicata", "Imprimer un duplicata");
        String paper = printed("DUPLICATA n\u00b0 3").substring(before.length());
        // {3} requires the duplicate block, with both payments, three times.
        assertTrue(paper.matches("(?s)(.*DUPLICATA n\u00b0 \\d.*Espece +€5,00\n.*CB +€1,50\n.*){3}"), paper);
        assertTrue(paper.contains("DUPLICATA n\u00b0 1") && paper.contains("DUPLICATA n\u00b0 2"), paper);
    }

    @Test
    void manualClosingRecordsWhoOpenedTheSession() throws Exception {
        open("Serveur", "");
        ui("Clôture caisse", "#text_fond=150", "Fermer la caisse");
        // Both the opening and the closing columns hold 1.
        assertEquals("[1 1]", rows(2, "SELECT USER_OPEN, USER_CLOSE FROM CAISSE_Z"));
    }

    @Test
    void drawerRecallAndReprintInvoiceAndClosing() throws Exception {
        open("Administrateur", "");
        // Espèces pays at once; Ouvrir opens the drawer and Rappel opens the list of past tickets.
        ui("Burgers", "Frites", "Boissons", "Coca", "Espèces", "Ouvrir", "Rappel");
        run(CaisseTest::select);
        // Charger dans le panier puts the recalled ticket's lines back in the basket, which the
        // basket check below depends on.
        ui("Imprimer un duplicata", "Charger dans le panier", "Facture");
        run(CaisseTest::select);
        ui("#text_customer=Dupont", "Imprimer la facture");
        String paper = printed("Client : Dupont");
        assertTrue(paper.contains("[ouverture du tiroir]") && paper.contains("DUPLICATA n\u00b0 1"), paper);
        assertEquals("1|Frites|€3,00|X|1|Coca-Cola 33cl|€2,50|X|", basket());
        // One duplicate and one invoice were printed, so each counter is 1 and DUPLICATA holds one
        // row.
        assertEquals("[1 1 1]", rows(3, "SELECT NBR_PRINT, NBR_PRINT_FACTURE, (SELECT COUNT(*) FROM DUPLICATA) "
                + "FROM TICKETS"));
        ui("Clôture caisse", "#text_fond=150", "Fermer la caisse");
        // After closing, the caisse is shut with a fund of 150, the Z total is the 5,50 sale, one
        // signed grand total exists and the order number is back at 1.
        assertEquals("[false 150.0 5.5 1 1]", rows(5, "SELECT OUVERTE, FOND_CLOSE, (SELECT TTC_AMOUNT FROM CAISSE_Z), "
                + "(SELECT COUNT(*) FROM GRAND_TOTAL_PERIODE WHERE SIGNATURE <> ''), (SELECT NUMERO FROM ORDER_NUMBER) "
                + "FROM CAISSE"));
        // AppLocal.user is read on the Swing thread after closing; null means no user is logged
        // in.
        SwingUtilities.invokeAndWait(() -> assertNull(AppLocal.user)); // back to the choice of the user
    }

    @Test
    void theScreensAreMadeAnewForTheUserWhoLogsIn() throws Exception {
        open("Administrateur", "");
        for (String user : new String[] {"Serveur", "Administrateur"}) {
            // SwingFind.button finds Swing buttons by their text in the root window.
            SwingFind.button(root, "D\u00e9connexion").doClick();
            SwingFind.button(root, user).doClick();
            // The controller is fetched again after each login, since the screens are rebuilt and
            // the previous one no longer applies.
            c = ((JCaissePanel) root.getBean(JCaissePanel.NAME)).getController();
            // Expected to be true for Serveur and false for Administrateur.
            assertEquals(user.equals("Serveur"), fx(() -> find(c.pane_categories, "Nouvelle") == null
                    && find(c.button_caisse, "Activer") == null));
            ui("Boissons", "Coca", "Esp\u00e8ces");
            assertTrue(printed("Serveur : " + user).contains("Serveur : " + user));
        }
    }

    @Test
    void everyProductAndCategoryShowsOnItsPageForwardAndBack() throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= 45; i++) {
            // The 45 new products join category 2, which the comment below counts as 48 products
            // with the existing ones.
            rows.add("INSERT INTO PRODUCTS (NAME, CATEGORY, TAX_ID, PRICE_SELL) VALUES ('P" + i + "', 2, 2, 1)");
        }
        for (int i = 1; i <= 26; i++) {
            rows.add("INSERT INTO CATEGORIES (NAME, ORDER_CATEGORY) VALUES ('C" + i + "', 9)");
        }
        open("Administrateur", "", rows.toArray(new String[0]));
        ui("Boissons");
        // 29 categories, "Nouvelle Categorie" and "Produit Divers"; 48 products and "Nouveau Produit"
        assertEquals(31, fx(() -> pages(c.pane_categories)).size());
        // 48 products plus "Nouveau Produit" give 49.
        assertEquals(49, fx(() -> pages(c.pane_product)).size());
        // The two backward arrows in pages bring the first page back, so Burgers and Coca are
        // visible again.
        assertTrue(fx(() -> find(c.pane_categories, "Burgers") != null && find(c.pane_product, "Coca") != null));
    }

    /** The texts shown on the three pages of the pane, the next arrow pressed after each, then back to the first. */
    static Set<String> pages(Node pane) {
        Set<String> texts = new HashSet<>();
        // The pane must start on its first page, and three pages must cover its content; the set
        // removes texts repeated across pages.
        for (int i = 0; i < 3; i++) {
            all(pane).filter(l -> l instanceof Labeled && !((Labeled) l).getText().isEmpty())
                    .forEach(l -> texts.add(((Labeled) l).getText()));
            arrow(pane, 1);
        }
        // Three forward presses moved two pages past the first, so two backward presses return to
        // it.
        arrow(pane, 0);
        arrow(pane, 0);
        return texts;
    }

    @Test
    void aDiscountTypedOnANewLineKeepsItsCents() throws Exception {
        open("Administrateur", "");
        // A discount typed on the new line is money, 1,50: 8,50 - 1,50 = 7,00.
        ui("Burgers", "Cheeseburger", "#text_discount=1,5", "Valider");
        assertEquals("Total : \u20ac7,00", fx(c.text_total::getText));
        ui("Esp\u00e8ces");
        assertTrue(printed("-\u20ac1,50").contains("-\u20ac1,50"));
        // The stored total keeps the cents of the discount.
        assertEquals("[7.0]", rows(1, "SELECT TOTAL FROM TICKETS"));
    }

    @Test
    void ticketRestoOpensThePaymentReadyToScanAVoucherOnceTheBuzzerIsGiven() throws Exception {
        open("Administrateur", "mandatory.bip");
        // Cancelling the buzzer pop-up stops the payment from opening.
        ui("Boissons", "Coca", "Ticket Resto", "Annuler");
        assertTrue(fx(AppLocal.listPopUp::isEmpty)); // the buzzer cancelled: no payment
        ui("Ticket Resto", "#text_bipper=7", "Sur Place", "Payer tout");
        // The voucher button is marked selected, and the scan field sits in its pane ready for
        // input.
        assertTrue(fx(() -> popup().lookup("#btn_tr").getStyleClass().contains("btn_payment_selected")
                && ((Pane) popup().lookup("#trScan_pane")).getChildren().contains(popup().lookup("#textTR"))));
    }

    static void select() {
        ((ListView<?>) popup().lookup("#list_tickets")).getSelectionModel().select(0);
    }
}

/*
 * Runs a JavaFX payment pop-up for one ticket: the operator ticks the unpaid lines to settle, then
 * adds payments until the amount left reaches zero or below. init must run first, since it builds
 * the line list, the discount percentage, the totals, the result array and the window handlers
 * that the rest relies on. The handlers share m_dTotal, remaining, listChoices and m_aPaymentInfo.
 * Valider either closes with the outcome in result or saves a partial payment and reloads the
 * unpaid lines. Operations on the `cashDro` client are polled once per second by
 * OperationCheackerSales on a background thread.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.CheckBoxCell;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomCheckBoxListCell;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.CashDro;
import com.telvozo.pos.payment.PaymentCashDroInfo;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash;
import com.telvozo.pos.payment.PaymentInfoFree;
import com.telvozo.pos.payment.PaymentInfoNamed;
import com.telvozo.pos.payment.PaymentInfoTicket;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TicketResto;
import com.telvozo.pos.util.AppVarUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import javax.swing.JFrame;

import org.json.JSONObject;

/**
 * Gestion des paiement.
 *
 */
public class popUpPaymentController {

    /**
     * Thread running the current OperationCheackerSales. doSaleOnCashDro and doPaymentOnCashDro
     * replace it each time they start an operation.
     */
    private Thread cheackerThread;

    /**
     * Set to "C" by cancelCashDroSale or "F" by finishCashDroSale just before the checker is
     * cancelled. OperationCheackerSales.cancelled reads it to choose between ending the operation
     * with its collected amount and aborting it. It stays null until one of those two runs.
     */
    private String cancelType = null;
    @FXML
    Label label_Total;
    private DataLogicSales dlSales;
    private Stage stage;
    private Scene scene;
    private ObservableList observableList;
    private List<CheckBoxCell> m_listItems;
    /**
     * Most recent operation checker, or null before any operation starts. While it is READY,
     * SCHEDULED or RUNNING, the select* methods refuse to switch payment type, and the close
     * handler cancels it.
     */
    private OperationCheackerSales cheacker;
    /**
     * Lines chosen for this payment. Each key is the line's position in ticket.getLines(),
     * counting every line, so saveOrder can call ticket.getLine(index) with it.
     */
    private HashMap<Integer, TicketLineInfo> listChoices;
    private boolean newOrder;
    /**
     * True until the first partial save of a new order. After saveOrder has stored the ticket,
     * later partial payments in Valider go through paidLines instead.
     */
    private boolean firstLine;
    /**
     * Kitchen printers for the current ticket, with no two sharing an id. prepareTicketCuisine
     * clears and rebuilds it on each call.
     */
    protected List<PrinterInfo> printers;
    /**
     * Lines to print in the kitchen, in ticket order, with blank "next" marker lines kept as
     * separators.
     */
    private List<TicketLineInfo> productToSend;
    private AppView m_App;
    /**
     * Set only in init from the "print.fondNoir" property and passed unchanged to the kitchen
     * printer.
     */
    private boolean printFond;
    private boolean isSeparate;
    /**
     * The inverse of the "deactive.quantity" property: it is false only when that property is
     * exactly "yes".
     */
    private boolean displayQuantity;

    @FXML
    GridPane valid_pane;
    @FXML
    GridPane second_pane;
    @FXML
    GridPane left_pane;
    @FXML
    GridPane right_payment_pane;
    @FXML
    Button btn_print_kitchen;
    @FXML
    Button btn_5;
    @FXML
    Button btn_10;
    @FXML
    Button btn_20;
    @FXML
    Button btn_50;
    @FXML
    Button btn_100;
    @FXML
    Button btn_200;
    @FXML
    Button btn_cach;
    @FXML
    Button btn_cb;
    @FXML
    Button btn_tr;
    @FXML
    Button btn_free;
    @FXML
    Button btn_cheque;
    @FXML
    Button btn_cashDro;
    @FXML
    Button finishButton;
    @FXML
    Button cancelButton;
    @FXML
    Button payButton;
    @FXML
    Label CashDro_label;
    @FXML
    Label label_price;
    @FXML
    Label loadingCashDro;
    @FXML
    Label totalIn_label;
    @FXML
    Label totalRest_label;
    @FXML
    GridPane total_pane;

    @FXML
    GridPane cashdro_pane;
    @FXML
    GridPane body_pane;
    @FXML
    GridPane keyborad_coins_pane;
    @FXML
    GridPane typePayment_pane;
    @FXML
    FlowPane trScan_pane;
    @FXML
    Label label_reste;
    @FXML
    Button btn_Valider;
    @FXML
    ListView listView;

    private TicketInfo ticket;
    /**
     * Set true once the amount left is zero or negative and false when more is due; deletePayment
     * and removeLine update it as well.
     */
    private boolean accepted;
    /**
     * One of "cash", "cb", "ticketresto", "free", "cheque" or "cashdro". It picks the PaymentInfo
     * subclass in addPayment and blocks re-entering selectCashDro.
     */
    private String typePayment;
    /**
     * Amount still due for the selected lines. addPayment subtracts the full amount handed over,
     * so a negative value is the change or credit owed.
     */
    private double remaining;
    /**
     * Sum of the selected lines after their own discount and after the order discount percentage.
     */
    private double m_dTotal;
    /**
     * Operation id returned in the "data" field by doSale or doPayment. A new one is stored for
     * each operation started.
     */
    private String idOperationCashDro;
    @FXML
    FlowPane payment_pane;
    /**
     * Five slots read through getResult: [0] the payment list; [1] true when the pop-up closed
     * because every unpaid line was selected; [2] true only when a new order was paid in full at
     * the first step; [3] the lines paid, or null; [4] whether saveOrder ran.
     */
    private Object[] result;
    private List<PaymentInfo> m_aPaymentInfo;

    @FXML
    TextField textTR;
    @FXML
    TextField montant_text;

    @FXML
    GridPane pane_cash;
    @FXML
    GridPane pane_cb;
    @FXML
    GridPane pane_tr;

    @FXML
    GridPane pane_free;

    @FXML
    GridPane pane_cheque;
    @FXML
    GridPane pane_cashDro;

    /**
     * Fixed at 480 in init and used only by loadPaneModePayment. loadPayment computes its own
     * width from the screen.
     */
    private double widthPanePayment;
    private ScheduledFuture scheduledFuture;
    /**
     * Single-thread scheduler that retries a busy sale after 3 seconds. It is shut down when the
     * window is hidden.
     */
    private ScheduledExecutorService scheduler;

    private CashDro cashDro;

    /**
     * Progress bar that doSaleOnCashDro and doPaymentOnCashDro bind to the current checker's
     * progress.
     */
    private ProgressBar bar;

    /**
     * True right after a load in which every box starts ticked. The first toggle then clears the
     * whole selection instead of removing one line.
     */
    private boolean firstTime;
    private boolean saveOrder;

    private double totalOrder;
    /**
     * Order discount as a percentage (10 means 10 %), worked out in init from either a percentage
     * or an amount.
     */
    private double discountOrder;

    /**
     * Lays out the payment-type panes in one row. When the licence is "venteDetail", the
     * ticket-resto pane is left out and the five others each get 20 % of widthPanePayment (480 ×
     * 0.2 = 96). Otherwise all six get 17 % each (480 × 0.17 = 81.6).
     */
    private void loadPaneModePayment() {
        if (!"venteDetail".equals(AppLocal.licence)) {
            pane_cash.setPrefWidth(widthPanePayment * 0.17);
            pane_cb.setPrefWidth(widthPanePayment * 0.17);
            pane_tr.setPrefWidth(widthPanePayment * 0.17);
            pane_free.setPrefWidth(widthPanePayment * 0.17);
            pane_cheque.setPrefWidth(widthPanePayment * 0.17);
            pane_cashDro.setPrefWidth(widthPanePayment * 0.17);
            // The row is cleared before the panes are added again, because a parent's children
            // list rejects a node it already holds.
            typePayment_pane.getChildren().clear();
            typePayment_pane.add(pane_cash, 0, 0);
            typePayment_pane.add(pane_cb, 1, 0);
            typePayment_pane.add(pane_tr, 2, 0);
            typePayment_pane.add(pane_free, 3, 0);
            typePayment_pane.add(pane_cheque, 4, 0);
            typePayment_pane.add(pane_cashDro, 5, 0);
        } else {
            pane_cash.setPrefWidth(widthPanePayment * 0.2);
            pane_cb.setPrefWidth(widthPanePayment * 0.2);
            pane_free.setPrefWidth(widthPanePayment * 0.2);
            pane_cheque.setPrefWidth(widthPanePayment * 0.2);
            pane_cashDro.setPrefWidth(widthPanePayment * 0.2);
            typePayment_pane.getChildren().clear();
            typePayment_pane.add(pane_cash, 0, 0);
            typePayment_pane.add(pane_cb, 1, 0);
            typePayment_pane.add(pane_free, 2, 0);
            typePayment_pane.add(pane_cheque, 3, 0);
            typePayment_pane.add(pane_cashDro, 4, 0);
        }
    }

    /**
     * Rebuilds the list view from ticket.getLines(), adding one CheckBoxCell for each line that is
     * not a "next" marker. Each cell gets its position index, the starting checked state and
     * discountOrder. Every checkbox gets a listener that either resets the selection (on the first
     * toggle after a full load) or adds or removes that one line.
     */
    private void loadLines(boolean checked) {
        if (listView.getItems().isEmpty()) {
            listView.getItems().clear();
        }
        if (!m_listItems.isEmpty()) {
            m_listItems.clear();
        }

        if (!observableList.isEmpty()) {
            observableList.clear();
        }

        int indexLine = 0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                final CheckBoxCell componentLine = new CheckBoxCell(line, indexLine, checked, discountOrder);
                componentLine.getCheckBox().selectedProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        // On the first toggle after a load where every box was ticked, the list is
                        // rebuilt unticked, and the selection, payments, total and amount left are
                        // all set back to zero. The operator then builds the selection one line at
                        // a time.
                        if (firstTime) {
                            loadLines(false);
                            listChoices.clear();
                            m_aPaymentInfo.clear();
                            m_dTotal = 0.0;
                            label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
                            remaining = 0.0;
                            total_pane.getChildren().clear();
                            total_pane.add(label_reste, 0, 0);
                            label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
                            loadPayment();
                            // Cleared only after the rebuild, so each later toggle goes to addLine
                            // or removeLine.
                            firstTime = false;
                        } else {
                            if (newValue) {
                                addLine(componentLine.getIndex(), componentLine.getLine());
                            } else {
                                removeLine(componentLine.getIndex(), componentLine.getLine());
                            }
                        }

                    }

                });
                m_listItems.add(componentLine);
            }
            // The index also advances past "next" lines, so it always matches the line's position
            // in ticket.getLines().
            indexLine++;

        }

        observableList.setAll(m_listItems);
        listView.setItems(observableList);

    }

    /**
     * Adds the line's price after its own discount, reduced by the order percentage, to both the
     * total and the amount left. Example: a 12.00 line with discountOrder 10 adds 12 × 0.9 =
     * 10.80.
     */
    public void addLine(int index, TicketLineInfo line) {
        listChoices.put(index, line);
        m_dTotal += line.getPriceAfterDiscount() * (1 - discountOrder / 100);
        remaining += line.getPriceAfterDiscount() * (1 - discountOrder / 100);
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
    }

    /**
     * Reverses addLine by subtracting the same discounted amount from the total and from the
     * amount left.
     */
    public void removeLine(int index, TicketLineInfo line) {
        listChoices.remove(index);
        m_dTotal -= line.getPriceAfterDiscount() * (1 - discountOrder / 100);
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        remaining -= line.getPriceAfterDiscount() * (1 - discountOrder / 100);
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
        accepted = false;
    }

    /**
     * First partial payment of a new order. It marks the chosen lines paid, fills in the tax split
     * and ticket metadata, and stores the ticket and its payments. It then reloads the lines so
     * the pop-up continues with only the unpaid ones. Any BasicException or SQLException goes up
     * to Valider.
     */
    private void saveOrder() throws BasicException, SQLException {
        for (Integer index : listChoices.keySet()) {
            ticket.getLine(index).setPaid(true);
        }
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                // Splits each line's discounted amount into a pre-tax part and a tax part, with
                // the tax rate taken as a fraction. Example: price 10, multiply 2, discount 2,
                // rate 0.1 gives ht = 18 / 1.1 ≈ 16.36 and tax ≈ 1.64.
                Double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1 + line.getTaxRate());
                line.setHtAmount(ht);
                line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
            }
        }
        if (ticket.getNumero_order() == 0) { // a pending order taken back keeps its number
            int numberOrder = dlSales.getumberOrder();
            ticket.setNumero_order(numberOrder);
            // The counter is moved past the number just taken. If that fails, the ticket's number
            // goes back to 0, so a retry takes a fresh number, and the exception is rethrown.
            try {
                dlSales.incrementNumber(numberOrder + 1);
            } catch (BasicException ex) {
                Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                ticket.setNumero_order(0);
                throw ex;
            }
        }
        ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
        ticket.setActiveCash(m_App.getActiveCashIndex());
        ticket.setDate(new Date());
        ticket.setAddress(-1);
        boolean serveur = false;
        // serveur is false only when "call.center" is "yes" and "type.caisse" is "client" in any
        // case; every other mix gives true.
        if (m_App.getProperties().getProperty("call.center") != null && "yes".equals(m_App.getProperties().getProperty("call.center")) && "client".equalsIgnoreCase(m_App.getProperties().getProperty("type.caisse"))) {
            serveur = false;
        } else {
            serveur = true;
        }
        // The ticket is saved before its payments are added, and the lines are reloaded only after
        // both calls succeed.
        dlSales.saveTicketAttente(this.ticket, this.m_App.getInventoryLocation(), serveur);
        dlSales.addPaymentTicket(ticket, m_aPaymentInfo);
        // The ticket's lines are replaced with the lines loaded for its id plus its external
        // lines, so the flags that follow come from the reloaded lines.
        List<TicketLineInfo> listLine = dlSales.loadLines(ticket.getId());
        List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ticket.getId());
        listLine.addAll(linesExterne);
        ticket.setLines(listLine);
        // firstTime is set to true before loadLines(true), so the next toggle clears the fully
        // ticked list.
        firstTime = true;
        loadLines(true);
        loadAfterPaidLines();
        saveOrder = true;
        result[4] = saveOrder;
    }

    /**
     * Later partial payment on a ticket that is already stored. It marks the chosen lines paid
     * through dlSales, adds the payments, reloads the lines and resets the pop-up the same way
     * saveOrder does.
     */
    private void paidLines() throws BasicException {

        dlSales.paidLines(listChoices.values());
        dlSales.addPaymentTicket(ticket, m_aPaymentInfo);
        List<TicketLineInfo> listLine = dlSales.loadLines(ticket.getId());
        List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ticket.getId());
        listLine.addAll(linesExterne);
        ticket.setLines(listLine);
        firstTime = true;
        loadLines(true);
        loadAfterPaidLines();

    }

    public void closePopUp() {
        stage.close();
    }

    /**
     * Resets the selection to every unpaid, non-"next" line, using the same position keys as init.
     * It sets the total and the amount left to their sum and clears the entered payments. Example:
     * unpaid lines of 8.00 and 4.00 with a 0 % order discount give 12.00 for both.
     */
    private void loadAfterPaidLines() {
        listChoices.clear();
        int i = 0;
        double total = 0.0;
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isPaid()) {
                if (!line.isNext()) {
                    listChoices.put(i, line);
                    total += line.getPriceAfterDiscount() * (1 - discountOrder / 100);
                }
            }
            i++;
        }
        m_dTotal = total;
        remaining = total;
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
        m_aPaymentInfo.clear();
        loadPayment();
    }

    /**
     * Removes payments from the end of the list while deletable() holds, then redraws the list.
     * remaining is not changed here.
     */
    private void deleteLastPayment() {
        boolean delete;
        delete = deletable();
        while (delete) {
            m_aPaymentInfo.remove(m_aPaymentInfo.size() - 1);
            delete = deletable();
        }
        loadPayment();
    }

    /**
     * True when the amount paid beyond m_dTotal is strictly greater than the last payment's paid
     * amount. Example: total 20 with payments 25 and 4 gives 29 − 20 = 9 > 4, so true; after the 4
     * is dropped, 5 > 25 is false.
     */
    private boolean deletable() {
        boolean delete = true;
        double diff = totalPayment() - m_dTotal;
        if (diff > m_aPaymentInfo.get(m_aPaymentInfo.size() - 1).getPaid()) {
            delete = true;
        } else {
            delete = false;
        }

        return delete;
    }

    /**
     * Sums getPaid over every entered payment; with no payments the sum is 0.0.
     */
    private double totalPayment() {
        double totalPayment = 0.0;
        for (PaymentInfo paymentInfo : m_aPaymentInfo) {
            totalPayment += paymentInfo.getPaid();
        }
        return totalPayment;
    }

    /**
     * Suit l'etat d'une operation CashDro (vente ou paiement) jusqu'a sa fin.
     */
    private class OperationCheackerSales extends Task<Void> {

        /**
         * The next three amounts are raw values from the status JSON. The code divides them by 100
         * wherever it shows them or turns them into a payment.
         */
        String operationId = "";
        String operationType = "";
        double totalIn = 0.0;
        double totalOut = 0.0;
        double total = 0.0;

        public OperationCheackerSales(String operationId, String operationType) {
            this.operationId = operationId;
            this.operationType = operationType;
        }

        @Override
        protected Void call() throws Exception {
            JSONObject op = null;
            boolean bol = true;
            cashDro.test = 1;

            while (bol && !isCancelled()) {
                Thread.sleep(1000);
                op = cashDro.checkOperationStatus(operationId); //getting info of opperation
                System.out.println(" op " + op);
                // A null status is skipped, and the loop polls again on the next pass.
                if (op == null) {
                    continue;
                }
                if (operationType.equals("sale")) {

                    totalIn = op.getDouble("totalin");
                    totalOut = op.getDouble("totalout");
                    total = op.getDouble("total");
                    // For a sale, progress is capped at total. Example: total 2000 with 2500 taken
                    // in gives a full bar, and the rest label shows (2000 − 2500) / 100 = −5.00.
                    if (totalIn <= total) {
                        updateProgress(totalIn, total);
                        // call runs on the worker thread, so label updates are handed to the FX
                        // thread with Platform.runLater.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                totalIn_label.setText(Formats.CURRENCY.formatValue(totalIn / 100));
                                totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalIn) / 100));
                            }
                        });

                    } else {
                        updateProgress(total, total);
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                totalIn_label.setText(Formats.CURRENCY.formatValue(totalIn / 100));
                                totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalIn) / 100));
                            }
                        });

                    }

                } else if (operationType.equals("payment")) {

                    totalIn = op.getDouble("totalin");
                    totalOut = op.getDouble("totalout");
                    total = op.getDouble("total");
                    // For a payment, progress follows totalout, and the amount field is filled
                    // with total / 100.
                    updateProgress(totalOut, total);
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            montant_text.setText(Formats.DOUBLE.formatValue(total / 100));
                            totalIn_label.setText(Formats.CURRENCY.formatValue(total / 100));
                            totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalOut) / 100));
                        }
                    });
                }
                System.out.println("*******************************" + op.getString("state"));
                if (op.getString("state").equalsIgnoreCase("F")) {
                    break;
                }
            }

            return null;
        }

        @Override
        protected void updateProgress(double workDone, double max) {

            super.updateProgress(workDone, max);

        }

        @Override
        protected void cancelled() {
            if (cancelType.equals("F")) {
                cashDro.doEndFinish(operationId);
                cashDro.setOperationImported(operationId);

                trScan_pane.getChildren().clear();
                trScan_pane.getChildren().add(loadingCashDro);
                loadingCashDro.setText("L'operation est arrêtée à " + Formats.CURRENCY.formatValue((totalIn - totalOut) / 100));
                loadingCashDro.setStyle("-fx-text-fill: red ;");
                if (totalIn - totalOut > 0) {
                    addPayment((totalIn - totalOut) / 100);
                }

            } else {
                trScan_pane.getChildren().clear();
                trScan_pane.getChildren().add(loadingCashDro);
                loadingCashDro.setText("L'operation est annulée ");
                loadingCashDro.setStyle("-fx-text-fill: red ;");

                cashDro.doEndCancel(operationId);
                cashDro.setOperationImported(operationId);
            }
            // If money is still due, the pay button is enabled again and the amount field is
            // filled in with what is left.
            if (remaining > 0) {
                payButton.setDisable(false);
                montant_text.setText(Formats.DOUBLE.formatValue(remaining));

            } else {
                montant_text.setText(Formats.DOUBLE.formatValue(0));
            }
            totalRest_label.setText(Formats.DOUBLE.formatValue(remaining));
            totalIn_label.setText(Formats.DOUBLE.formatValue(0));
            cancelButton.setDisable(true);
            finishButton.setDisable(true);

            super.cancelled();
        }

        @Override
        protected void succeeded() {

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setDisable(true);
                    finishButton.setDisable(true);
                    trScan_pane.getChildren().clear();
                    trScan_pane.getChildren().add(loadingCashDro);
                    if (remaining > 0) {
                        payButton.setDisable(false);
                        montant_text.setText(Formats.DOUBLE.formatValue(remaining));

                    } else {
                        montant_text.setText(Formats.DOUBLE.formatValue(0));
                    }
                    if (operationType.equals("payment")) {
                        loadingCashDro.setText("Fin de payement en CashDro");
                    } else {
                        addPayment(total / 100);
                        loadingCashDro.setText("Fin d'encaissement en CashDro");
                    }

                    loadingCashDro.setStyle("-fx-text-fill: white ;");
                }
            });
            cashDro.setOperationImported(operationId);
            super.succeeded();
        }
    }

    /**
     * Rebuilds the printer and line lists from the current ticket on each call, then prints them
     * with the three flags that init read from the properties.
     */
    public void printKitchen() {
        /*handle case of kitchen*/
        prepareTicketCuisine();
        PrinterHelper printer = new PrinterHelper();
        printer.printKitchenTickets(ticket, ticket.getType(), printers, productToSend, displayQuantity, printFond, isSeparate);
    }

    /**
     * Must run before any other method. Example layout on a 1920-pixel screen: in split mode, the
     * left pane gets 1920 × 0.9 × 0.3 = 518.4 and the right pane gets 1209.6. Otherwise the right
     * pane alone gets 1920 × 0.6 = 1152.
     */
    public void init(AppView m_App, boolean separe, double price, Stage stage, DataLogicSales m_dlSales, Scene sceneParent, boolean tr, TicketInfo ticket, boolean newOrder) {
        Image image = new Image(getClass().getResourceAsStream("/com/telvozo/images/printer.png"));
        btn_print_kitchen.setGraphic(new ImageView(image));

        second_pane.getChildren().clear();
        if (separe) {

            left_pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.9 * 0.3);
            right_payment_pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.9 * 0.7);

            second_pane.add(left_pane, 0, 0);

            second_pane.add(right_payment_pane, 1, 0);

        } else {

            right_payment_pane.setPrefWidth(AppVarUtils.getScreenDimension().getWidth() * 0.60);
            second_pane.add(right_payment_pane, 0, 0);
        }

        /*get print Fond Noir option from properties*/
        printFond = false;
        isSeparate = false;
        displayQuantity = false;
        // Each option is on only when its property is exactly "yes"; a missing property leaves it
        // at the default set just above.
        if ((m_App.getProperties().getProperty("print.fondNoir") != null) && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
            printFond = true;
        }
        if ((m_App.getProperties().getProperty("separate.option") != null) && "yes".equals(m_App.getProperties().getProperty("separate.option"))) {
            isSeparate = true;
        }
        if ((m_App.getProperties().getProperty("deactive.quantity") != null) && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            displayQuantity = false;
        } else {
            displayQuantity = true;
        }
        printers = new ArrayList<PrinterInfo>();
        productToSend = new ArrayList<TicketLineInfo>();
        scene = sceneParent;
        this.m_App = m_App;
        saveOrder = false;
        firstLine = true;
        this.newOrder = newOrder;
        dlSales = m_dlSales;
        this.ticket = ticket;
        this.widthPanePayment = 480;
        this.accepted = false;
        listChoices = new HashMap<Integer, TicketLineInfo>();
        int i = 0;
        totalOrder = ticket.getSumTotal();
        // An amount discount is turned into a percentage of the ticket total. Example: 5 off a
        // 50.00 total gives 5 × 100 / 50 = 10 %.
        if (ticket.getTypeDiscount().equals("pourcentage")) {
            discountOrder = ticket.getDiscount();
        } else {
            discountOrder = ((ticket.getDiscount() * 100) / totalOrder);
        }
        double total = 0.0;
        // Every unpaid, non-"next" line starts out selected. The counter advances past every line,
        // so keys match positions in ticket.getLines().
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isPaid()) {
                if (!line.isNext()) {
                    listChoices.put(i, line);
                    total += line.getPriceAfterDiscount() * (1 - discountOrder / 100);
                }
            }
            i++;
        }
        System.out.println("++++++++++++++++++++++++++ init listChoices : " + listChoices.size());
        m_dTotal = total;
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        this.stage = stage;
        remaining = m_dTotal;
        result = new Object[5];
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        textTR.getProperties().put("vkType", 4);

        loadPaneModePayment();

        // The list holds CheckBoxCell items, and each row is drawn by a CustomCheckBoxListCell.
        listView.setCellFactory(new Callback<ListView<CheckBoxCell>, ListCell<CheckBoxCell>>() {
            @Override
            public CustomCheckBoxListCell call(ListView<CheckBoxCell> listView) {
                return new CustomCheckBoxListCell();
            }
        });
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<CheckBoxCell>();
        // With firstTime set, every box starts ticked, and the first toggle clears them all.
        firstTime = true;
        loadLines(true);

        // With tr set, ticket resto is selected at start, and the scan field is shown and focused.
        // Otherwise cash is selected, and the scan area is emptied.
        if (tr) {
            typePayment = "ticketresto";
            btn_cach.getStyleClass().remove("btn_payment_selected");
            btn_cach.getStyleClass().add("btn_payment");
            btn_cb.getStyleClass().remove("btn_payment_selected");
            btn_cb.getStyleClass().add("btn_payment");
            btn_tr.getStyleClass().remove("btn_payment");
            btn_tr.getStyleClass().add("btn_payment_selected");
            btn_free.getStyleClass().remove("btn_payment_selected");
            btn_free.getStyleClass().add("btn_payment");
            btn_cheque.getStyleClass().remove("btn_payment_selected");
            btn_cheque.getStyleClass().add("btn_payment");
            btn_cashDro.getStyleClass().remove("btn_payment_selected");
            btn_cashDro.getStyleClass().add("btn_payment");
            trScan_pane.getChildren().clear();
            trScan_pane.getChildren().add(0, textTR);
            textTR.requestFocus();

        } else {
            typePayment = "cash";
            btn_cach.getStyleClass().remove("btn_payment");
            btn_cach.getStyleClass().add("btn_payment_selected");
            btn_cb.getStyleClass().remove("btn_payment_selected");
            btn_cb.getStyleClass().add("btn_payment");
            btn_tr.getStyleClass().remove("btn_payment_selected");
            btn_tr.getStyleClass().add("btn_payment");
            btn_free.getStyleClass().remove("btn_payment_selected");
            btn_free.getStyleClass().add("btn_payment");
            btn_cheque.getStyleClass().remove("btn_payment_selected");
            btn_cheque.getStyleClass().add("btn_payment");
            btn_cashDro.getStyleClass().remove("btn_payment_selected");
            btn_cashDro.getStyleClass().add("btn_payment");
            trScan_pane.getChildren().clear();
        }

        m_aPaymentInfo = new ArrayList<PaymentInfo>();

        // Slot 0 points at the payment list, and getResult sets it again before returning it.
        result[0] = m_aPaymentInfo;
        result[1] = false;
        result[2] = false;
        result[3] = null;
        result[4] = false;

        // Button labels match the fixed amounts sent by add5 to add200.
        btn_5.setText(Formats.CURRENCY.formatValue(5));
        btn_10.setText(Formats.CURRENCY.formatValue(10));
        btn_20.setText(Formats.CURRENCY.formatValue(20));
        btn_50.setText(Formats.CURRENCY.formatValue(50));
        btn_100.setText(Formats.CURRENCY.formatValue(100));
        btn_200.setText(Formats.CURRENCY.formatValue(200));

        Image imageCash = new Image(getClass().getResourceAsStream("/com/telvozo/images/change.png"));
        btn_cach.setGraphic(new ImageView(imageCash));

        Image imagebCb = new Image(getClass().getResourceAsStream("/com/telvozo/images/carteB.png"));
        btn_cb.setGraphic(new ImageView(imagebCb));

        Image imageTr = new Image(getClass().getResourceAsStream("/com/telvozo/images/ticketResto.png"));
        btn_tr.setGraphic(new ImageView(imageTr));

        Image imageFree = new Image(getClass().getResourceAsStream("/com/telvozo/images/avoir.png"));
        btn_free.setGraphic(new ImageView(imageFree));

        Image imageCheque = new Image(getClass().getResourceAsStream("/com/telvozo/images/check.png"));
        btn_cheque.setGraphic(new ImageView(imageCheque));

        Image imageCashDro = new Image(getClass().getResourceAsStream("/com/telvozo/images/cashdro.png"));
        btn_cashDro.setGraphic(new ImageView(imageCashDro));

        label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));

        // On ENTER, keeps only the digits of the scanned text (for example "12 34-5" becomes
        // "12345") and parses it. A ticket whose validity year is before the current year is
        // refused, and so is one already stored. Otherwise the ticket is stored and its amount is
        // added as a payment.
        textTR.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    String num = textTR.getText();
                    String numChanged = "";
                    for (char s : num.toCharArray()) {
                        if (Character.isDigit(s)) {
                            numChanged += s;
                        }
                    }
                    System.out.println("+++++++++++++++++++++++++++++ numChanged : " + numChanged);
                    num = numChanged;
                    try {

                        TicketResto tr = TicketResto.parse(num);
                        // Date.getYear counts from 1900, so 1900 is added to get the calendar
                        // year. A ticket valid through the current year is still accepted.
                        int year = new Date().getYear() + 1900;
                        if (year > tr.getValidityYear()) {
                            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                                    "Ce ticket restaurant a été expiré.", 4000, NPosition.BOTTOM_RIGHT);
                            return;
                        }
                        TicketResto ticketResto = dlSales.getTicketResto(num);
                        if (ticketResto == null) {
                            dlSales.addTicketResto(tr);
                            addPayment(tr.getAmount());
                            textTR.setText("");
                        } else {
                            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
                                    "Ce ticket restaurant existe déjà dans la base de donnée.", 4000,
                                    NPosition.BOTTOM_RIGHT);
                        }
                    } catch (BasicException ex) {
                        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenu.", 4000,
                                NPosition.BOTTOM_RIGHT);
                    }
                }

            }

        });

        // On close, a checker that is still scheduled or running is cancelled as "C". If any
        // "cashdro" payments were entered, a doPayment operation is started for the sum of their
        // paid amounts.
        this.stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                double cashDroPaid = 0.0;
                if ((cheacker != null) && ((cheacker.getState() == Worker.State.RUNNING) || (cheacker.getState() == Worker.State.SCHEDULED))) {
                    cancelCashDroSale();
                }
                for (PaymentInfo paymentInfo : m_aPaymentInfo) {
                    if (paymentInfo.getName().equalsIgnoreCase("cashdro")) {
                        cashDroPaid += paymentInfo.getPaid();
                    }
                }
                if (cashDroPaid > 0) {
                    doPaymentOnCashDro(cashDroPaid);
                }
            }
        });

        bar = new ProgressBar();
        body_pane.getChildren().clear();
        body_pane.getChildren().add(keyborad_coins_pane);
        // The client is obtained from CashDro.getInstance with the host and login read from the
        // application properties.
        cashDro = CashDro.getInstance(m_App.getProperties().getProperty("cashdro.user"), m_App.getProperties().getProperty("cashdro.password"), m_App.getProperties().getProperty("cashdro.host"));
        scheduler = Executors.newSingleThreadScheduledExecutor();
        this.stage.addEventHandler(WindowEvent.WINDOW_HIDDEN, new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                // shutdownNow drops a pending busy-retry, so doSaleOnCashDro does not run again
                // after the window is hidden.
                scheduler.shutdownNow();
            }
        });

    }

    /**
     * validation d'ajout des panier.
     */
    public void Valider() {
        try {
            // The line list is unlocked again here after addPayment locked it.
            listView.setDisable(false);
            // New order, first step: if all unpaid lines are chosen, they are only marked paid in
            // memory, result[2] is set and the pop-up closes; otherwise saveOrder stores the
            // ticket. In later steps, or for an existing ticket, choosing all lines closes with
            // them in result[3], and a partial choice goes through paidLines.
            if (newOrder) {
                if (firstLine) {
                    if (paidAll()) {
                        System.out.println("+++++++++++++++++++++ paidAll : " + paidAll());
                        for (Integer index : listChoices.keySet()) {
                            ticket.getLine(index).setPaid(true);
                        }
                        result[2] = true;
                        result[1] = true;
                        result[3] = null;
                        stage.close();
                    } else {
                        saveOrder();
                        firstLine = false;
                    }
                } else {
                    if (paidAll()) {
                        result[2] = false;
                        result[1] = true;
                        List<TicketLineInfo> lines = new ArrayList<TicketLineInfo>();
                        lines.addAll(listChoices.values());
                        result[3] = lines;
                        stage.close();
                    } else {
                        paidLines();
                    }

                }
            } else {
                if (paidAll()) {
                    List<TicketLineInfo> lines = new ArrayList<TicketLineInfo>();
                    lines.addAll(listChoices.values());
                    result[3] = lines;
                    result[1] = true;
                    stage.close();
                } else {
                    paidLines();
                }
            }
        } catch (BasicException | SQLException ex) {
            Logger.getLogger(popUpPaymentController.class.getName()).log(Level.SEVERE, null, ex);
            for (TicketLineInfo line : listChoices.values()) {
                line.setPaid(false);
            }
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'enregistrement du paiement a échoué.", 4000, NPosition.CENTER);
        }

    }

    /**
     * True when the selection holds as many lines as the ticket reports unpaid. Example: 3 unpaid
     * and 2 selected gives false, so Valider takes the partial path.
     */
    public boolean paidAll() {
        System.out.println("+++++++++++++++++ ticket.getLinesNotPaidCount() : " + ticket.getLinesNotPaidCount());
        System.out.println("+++++++++++++++++ listChoices.size(): " + listChoices.size());
        return ticket.getLinesNotPaidCount() == listChoices.size();
    }

    /**
     * fermer la fenetre popPayement
     */
    public void close() {
        accepted = false;
        stage.close();

    }

    public void selectCash() {
        // Switching type is refused while an operation checker is READY, SCHEDULED or RUNNING.
        // Each remove/add pair keeps a button holding exactly one of the two style classes.
        if (cheacker != null && ((cheacker.getState() == Worker.State.RUNNING) || (cheacker.getState() == Worker.State.SCHEDULED) || (cheacker.getState() == Worker.State.READY))) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .", 4000, NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "cash";
            if (btn_cach.getStyleClass().contains("btn_payment")) {
                btn_cach.getStyleClass().remove("btn_payment");
            }
            if (!btn_cach.getStyleClass().contains("btn_payment_selected")) {
                btn_cach.getStyleClass().add("btn_payment_selected");
            }
            if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cb.getStyleClass().contains("btn_payment")) {
                btn_cb.getStyleClass().add("btn_payment");
            }
            if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_tr.getStyleClass().contains("btn_payment")) {
                btn_tr.getStyleClass().add("btn_payment");
            }
            if (btn_free.getStyleClass().contains("btn_payment_selected")) {
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_free.getStyleClass().contains("btn_payment")) {
                btn_free.getStyleClass().add("btn_payment");
            }
            if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cheque.getStyleClass().contains("btn_payment")) {
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if (btn_cashDro.getStyleClass().contains("btn_payment_selected")) {
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cashDro.getStyleClass().contains("btn_payment")) {
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            trScan_pane.getChildren().clear();

            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            label_price.setText("");
            textTR.setVisible(false);
        }

    }

    public void selectCB() {
        if (cheacker != null && ((cheacker.getState() == Worker.State.RUNNING) || (cheacker.getState() == Worker.State.SCHEDULED) || (cheacker.getState() == Worker.State.READY))) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .", 4000, NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "cb";
            // The card amount is filled in with what is left, so validating through addTotal pays
            // exactly the amount due.
            label_price.setText(Formats.DOUBLE.formatValue(remaining));
            if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cach.getStyleClass().contains("btn_payment")) {
                btn_cach.getStyleClass().add("btn_payment");
            }
            if (btn_cb.getStyleClass().contains("btn_payment")) {
                btn_cb.getStyleClass().remove("btn_payment");
            }
            if (!btn_cb.getStyleClass().contains("btn_payment_selected")) {
                btn_cb.getStyleClass().add("btn_payment_selected");
            }
            if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_tr.getStyleClass().contains("btn_payment")) {
                btn_tr.getStyleClass().add("btn_payment");
            }
            if (btn_free.getStyleClass().contains("btn_payment_selected")) {
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_free.getStyleClass().contains("btn_payment")) {
                btn_free.getStyleClass().add("btn_payment");
            }
            if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cheque.getStyleClass().contains("btn_payment")) {
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if (btn_cashDro.getStyleClass().contains("btn_payment_selected")) {
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cashDro.getStyleClass().contains("btn_payment")) {
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            trScan_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            textTR.setVisible(false);
        }
    }

    public void selectTR() {
        if (cheacker != null && ((cheacker.getState() == Worker.State.RUNNING) || (cheacker.getState() == Worker.State.SCHEDULED) || (cheacker.getState() == Worker.State.READY))) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .", 4000, NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "ticketresto";
            if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cach.getStyleClass().contains("btn_payment")) {
                btn_cach.getStyleClass().add("btn_payment");
            }
            if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cb.getStyleClass().contains("btn_payment")) {
                btn_cb.getStyleClass().add("btn_payment");
            }
            if (btn_tr.getStyleClass().contains("btn_payment")) {
                btn_tr.getStyleClass().remove("btn_payment");
            }
            if (!btn_tr.getStyleClass().contains("btn_payment_selected")) {
                btn_tr.getStyleClass().add("btn_payment_selected");
            }
            if (btn_free.getStyleClass().contains("btn_payment_selected")) {
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_free.getStyleClass().contains("btn_payment")) {
                btn_free.getStyleClass().add("btn_payment");
            }
            if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cheque.getStyleClass().contains("btn_payment")) {
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if (btn_cashDro.getStyleClass().contains("btn_payment_selected")) {
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cashDro.getStyleClass().contains("btn_payment")) {
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            label_price.setText("");
            trScan_pane.getChildren().clear();
            // The scan field goes back to the first slot of the scan area and takes focus, so the
            // next scan lands in it.
            trScan_pane.getChildren().add(0, textTR);
            textTR.setVisible(true);
            textTR.requestFocus();

        }
    }

    public void selectFree() {
        if (cheacker != null && ((cheacker.getState() == Worker.State.RUNNING) || (cheacker.getState() == Worker.State.SCHEDULED) || (cheacker.getState() == Worker.State.READY))) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .", 4000, NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "free";
            if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cach.getStyleClass().contains("btn_payment")) {
                btn_cach.getStyleClass().add("btn_payment");
            }
            if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cb.getStyleClass().contains("btn_payment")) {
                btn_cb.getStyleClass().add("btn_payment");
            }
            if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_tr.getStyleClass().contains("btn_payment")) {
                btn_tr.getStyleClass().add("btn_payment");
            }
            if (btn_free.getStyleClass().contains("btn_payment")) {
                btn_free.getStyleClass().remove("btn_payment");
            }
            if (!btn_free.getStyleClass().contains("btn_payment_selected")) {
                btn_free.getStyleClass().add("btn_payment_selected");
            }
            if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cheque.getStyleClass().contains("btn_payment")) {
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if (btn_cashDro.getStyleClass().contains("btn_payment_selected")) {
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cashDro.getStyleClass().contains("btn_payment")) {
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            trScan_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            label_price.setText("");
            textTR.setVisible(false);
        }
    }

    public void selectCheque() {
        if (cheacker != null && ((cheacker.getState() == Worker.State.RUNNING) || (cheacker.getState() == Worker.State.SCHEDULED) || (cheacker.getState() == Worker.State.READY))) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION,
                    "veuillez annuler ou finaliser l'operation .", 4000, NPosition.BOTTOM_RIGHT);
        } else {
            typePayment = "cheque";
            if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cach.getStyleClass().contains("btn_payment")) {
                btn_cach.getStyleClass().add("btn_payment");
            }
            if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cb.getStyleClass().contains("btn_payment")) {
                btn_cb.getStyleClass().add("btn_payment");
            }
            if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_tr.getStyleClass().contains("btn_payment")) {
                btn_tr.getStyleClass().add("btn_payment");
            }
            if (btn_free.getStyleClass().contains("btn_payment_selected")) {
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_free.getStyleClass().contains("btn_payment")) {
                btn_free.getStyleClass().add("btn_payment");
            }
            if (btn_cheque.getStyleClass().contains("btn_payment")) {
                btn_cheque.getStyleClass().remove("btn_payment");
            }
            if (!btn_cheque.getStyleClass().contains("btn_payment_selected")) {
                btn_cheque.getStyleClass().add("btn_payment_selected");
            }
            if (btn_cashDro.getStyleClass().contains("btn_payment_selected")) {
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cashDro.getStyleClass().contains("btn_payment")) {
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            trScan_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            // As with card, the cheque amount is filled in with what is left.
            label_price.setText(Formats.DOUBLE.formatValue(remaining));
        }
    }

    public void selectCashDro() {
        // Entered only when the type is not already "cashdro". Thanks to the short-circuit, the
        // connection test runs only in that case. When the type is already "cashdro", the press
        // does nothing.
        if (!typePayment.equals("cashdro") && (cashDro.doTest() == 1)) {
            typePayment = "cashdro";
            if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cach.getStyleClass().contains("btn_payment")) {
                btn_cach.getStyleClass().add("btn_payment");
            }
            if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cb.getStyleClass().contains("btn_payment")) {
                btn_cb.getStyleClass().add("btn_payment");
            }
            if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_tr.getStyleClass().contains("btn_payment")) {
                btn_tr.getStyleClass().add("btn_payment");
            }
            if (btn_free.getStyleClass().contains("btn_payment_selected")) {
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_free.getStyleClass().contains("btn_payment")) {
                btn_free.getStyleClass().add("btn_payment");
            }
            if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if (!btn_cheque.getStyleClass().contains("btn_payment")) {
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if (btn_cashDro.getStyleClass().contains("btn_payment")) {
                btn_cashDro.getStyleClass().remove("btn_payment");
            }
            if (!btn_cashDro.getStyleClass().contains("btn_payment_selected")) {
                btn_cashDro.getStyleClass().add("btn_payment_selected");
            }
            montant_text.setText(Formats.DOUBLE.formatValue(remaining));
            // The pay button stays disabled when the amount left is negative.
            payButton.setDisable(remaining < 0);
            cancelButton.setDisable(true);
            finishButton.setDisable(true);
            totalIn_label.setText(Formats.CURRENCY.formatValue(0));
            totalRest_label.setText(Formats.CURRENCY.formatValue(remaining));
            body_pane.getChildren().clear();
            body_pane.getChildren().add(cashdro_pane);
            textTR.setVisible(false);
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Connexion au CashDro a réussis.",
                    4000, NPosition.BOTTOM_RIGHT);
            // A sale for the amount in montant_text starts as soon as this type is selected.
            doSaleOnCashDro();

        } else if (!typePayment.equals("cashdro")) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Connexion au CashDro a echoué.", 4000,
                    NPosition.BOTTOM_RIGHT);

        }

    }

    /**
     * Each digit key appends its digit to label_price; addTotal parses that text when the amount
     * is validated.
     */
    public void select0() {
        label_price.setText(label_price.getText() + "0");
    }

    public void select1() {
        label_price.setText(label_price.getText() + "1");
    }

    public void select2() {
        label_price.setText(label_price.getText() + "2");
    }

    public void select3() {
        label_price.setText(label_price.getText() + "3");
    }

    public void select4() {
        label_price.setText(label_price.getText() + "4");
    }

    public void select5() {
        label_price.setText(label_price.getText() + "5");
    }

    public void select6() {
        label_price.setText(label_price.getText() + "6");
    }

    public void select7() {
        label_price.setText(label_price.getText() + "7");
    }

    public void select8() {
        label_price.setText(label_price.getText() + "8");
    }

    public void select9() {
        label_price.setText(label_price.getText() + "9");
    }

    public void selectPoint() {
        // A point is added only after at least one character, so "" stays "" and "12" becomes
        // "12.".
        if (label_price.getText().length() >= 1) {
            label_price.setText(label_price.getText() + ".");
        }

    }

    public void selectBack() {
        // Drops the last character; nothing happens on empty text.
        if (label_price.getText().length() >= 1) {
            label_price.setText(label_price.getText().substring(0, label_price.getText().length() - 1));
        }
    }

    /**
     * Methode pour Ajouter des payment
     *
     * @param m_dPaid
     */
    public void addPayment(double m_dPaid) {
        // The line list is locked once a payment exists, so the selection and total cannot change
        // under it. deletePayment unlocks it when the amount left is back to the full total, and
        // Valider unlocks it too.
        listView.setDisable(true);
        // Once nothing is due, further amounts are ignored.
        if (remaining > 0) {

            PaymentInfo payment = null;
            switch (typePayment) {
                case "cash":
                    // The first argument is capped at the amount left, and the second is the full
                    // amount handed over. Example: 23.50 due and a 50 note give
                    // PaymentInfoCash(23.50, 50.0).
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoCash(remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfoCash(m_dPaid, m_dPaid);
                    }
                    break;
                case "cashdro":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentCashDroInfo(remaining, m_dPaid);
                    } else {
                        payment = new PaymentCashDroInfo(m_dPaid, m_dPaid);
                    }
                    break;
                case "ticketresto":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoTicket(remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfoTicket(m_dPaid, m_dPaid);
                    }
                    break;
                case "free":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoFree(remaining, m_dPaid);
                    } else {
                        payment = new PaymentInfoFree(m_dPaid, m_dPaid);
                    }
                    break;
                case "cheque":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoNamed(remaining, "cheque", m_dPaid);
                    } else {
                        payment = new PaymentInfoNamed(m_dPaid, "cheque", m_dPaid);
                    }
                    break;
                case "cb":
                    if (m_dPaid - remaining >= 0) {
                        payment = new PaymentInfoNamed(remaining, "CB", m_dPaid);
                    } else {
                        payment = new PaymentInfoNamed(m_dPaid, "CB", m_dPaid);
                    }
                    break;
            }
            // A typePayment that matches no case adds no entry to the list.
            if (payment != null) {
                m_aPaymentInfo.add(payment);
            }
            loadPayment();
            label_price.setText("");

            // The full amount is subtracted, so overpaying leaves a negative value, for example
            // 23.50 − 50 = −26.50. Rounding to 2 places removes tiny floating residues, so an
            // exact payment reaches 0.0 and shows "Terminer".
            remaining -= m_dPaid;
            remaining = round(remaining, 2);
            if (remaining > 0) {
                total_pane.getChildren().clear();
                total_pane.add(label_reste, 0, 0);
                label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
                accepted = false;

            } else if (remaining < 0) {
                int printAvoir = -1;
                double totalAvoir = 0.0;
                // Sums the paid amounts of "Ticket Resto" entries. When they reach m_dTotal, the
                // surplus is labelled as credit to print instead of change to give back.
                for (PaymentInfo paymentInfo : m_aPaymentInfo) {
                    if ("Ticket Resto".equals(paymentInfo.getName())) {
                        totalAvoir += paymentInfo.getPaid();
                    }
                }
                if (totalAvoir >= m_dTotal) {
                    printAvoir = 1;
                }
                total_pane.getChildren().clear();
                total_pane.add(valid_pane, 0, 0);
                if (printAvoir == 1) {
                    btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                } else {
                    btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                }
                accepted = true;
            } else {
                total_pane.getChildren().clear();
                total_pane.add(valid_pane, 0, 0);
                btn_Valider.setText("Terminer");
                accepted = true;
            }

        }

    }

    /**
     * Scales by 10^places, rounds to the nearest long, then scales back. Example: round(3.14159,
     * 2) gives 314.159 → 314 → 3.14. A negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        return (double) Math.round(value) / factor;
    }

    public List<PaymentInfo> getSelectedPayments() {
        // Returns the live list itself, so changes made by the caller show up in the pop-up.
        return m_aPaymentInfo;
    }

    /**
     * Redraws one row per payment: name, printed paid amount and an "X" delete button. Row width
     * is screen × 0.8 × 0.7 × 0.4 (about 430 on a 1920-pixel screen), with 40 %, 40 % and 10 % for
     * the three parts.
     */
    public void loadPayment() {
        payment_pane.getChildren().clear();
        double widthPanePayment = AppVarUtils.getScreenDimension().getWidth() * 0.8 * 0.7 * 0.4;
        for (final PaymentInfo paymentInfo : m_aPaymentInfo) {
            FlowPane panePayment = new FlowPane();
            panePayment.setPrefWidth(widthPanePayment);
            panePayment.setPrefHeight(20);
            Label namePayment = new Label(paymentInfo.getName());
            Label totalPayment = new Label(paymentInfo.printPaid());
            Button btnDelete = new Button("X");
            btnDelete.getStyleClass().add("btn_delete_list");

            namePayment.setPrefWidth(panePayment.getPrefWidth() * 0.4);
            totalPayment.setPrefWidth(panePayment.getPrefWidth() * 0.4);
            btnDelete.setPrefWidth(panePayment.getPrefWidth() * 0.1);

            panePayment.getChildren().add(namePayment);
            panePayment.getChildren().add(totalPayment);
            panePayment.getChildren().add(btnDelete);
            btnDelete.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Each button is bound to its own entry, so it deletes exactly that payment.
                    deletePayment(paymentInfo);
                }

            });
            payment_pane.getChildren().add(panePayment);
        }
    }

    public void deletePayment(PaymentInfo paymentInfo) {
        // getTendered is added back because addPayment subtracted the full tendered amount.
        remaining += paymentInfo.getTendered();
        m_aPaymentInfo.remove(paymentInfo);
        loadPayment();
        label_price.setText("");
        System.out.println("++++++++++++++++ remaining : " + remaining);
        System.out.println("++++++++++++++++ m_dTotal : " + m_dTotal);
        // Once every payment's amount is added back, the amount left equals the total again at 2
        // places, and the line list is unlocked.
        if (round(remaining,2) == round(m_dTotal,2)) {
            listView.setDisable(false);

        }
        if (remaining > 0) {
            total_pane.getChildren().clear();
            total_pane.add(label_reste, 0, 0);
            label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
            accepted = false;
        } else if (remaining < 0) {
            int printAvoir = -1;
            // Unlike addPayment, which sums all "Ticket Resto" entries, this test checks each
            // entry on its own against the total.
            for (PaymentInfo paymentInfo1 : m_aPaymentInfo) {
                if ("Ticket Resto".equals(paymentInfo1.getName())) {
                    if (paymentInfo1.getPaid() >= m_dTotal) {
                        printAvoir = 1;
                    }
                }
            }
            total_pane.getChildren().clear();
            total_pane.add(valid_pane, 0, 0);
            if (printAvoir == 1) {
                btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
            } else {
                btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
            }
            accepted = true;
        } else {
            total_pane.getChildren().clear();
            total_pane.add(valid_pane, 0, 0);
            btn_Valider.setText("Terminer");
            accepted = true;
        }
        // Removing a "cashdro" entry starts a doPayment operation for that entry's paid amount.
        if (paymentInfo.getName().equalsIgnoreCase("cashdro")) {
            doPaymentOnCashDro(paymentInfo.getPaid());
        }
    }

    /**
     * Fills printers and productToSend from the ticket. Lines where isDiver is true are skipped.
     * Each "next" line becomes a blank marker. A menu line is sent if it or any of its products
     * has a printer id other than -1. A plain line is sent if its product has one. A lookup error
     * skips that line with a notification, and the loop carries on.
     */
    public void prepareTicketCuisine(){
        printers.clear();
        productToSend.clear();
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isDiver()) {
                if (!line.isNext()) {
                    if (line.isMenu()) {
                        boolean sendProduct = false;
                        try {
                            for (ProductTicket product : line.getListProducts()) {

                                if (product.getPrinterID() != -1) {
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                    boolean found = false;
                                    for (PrinterInfo printer : printers) {
                                        // Printers are compared by id, so each one appears only
                                        // once in the list.
                                        if (printer.getId() == printerTmp.getId()) {
                                            found = true;
                                        }
                                    }
                                    if (found == false) {
                                        printers.add(printerTmp);
                                    }
                                }

                            }
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                sendProduct = true;
                                line.setPrinterID(productTmp.getPrinterID());
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                boolean found = false;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = true;
                                    }
                                }
                                if (found == false) {
                                    printers.add(printerTmp);
                                }

                            }
                            if (sendProduct) {
                                productToSend.add(line);

                            }

                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, line.printName() + " n'a pas été envoyé en cuisine.", 4000, NPosition.CENTER);
                        }
                    } else {
                        try {

                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                line.setPrinterID(productTmp.getPrinterID());
                                productToSend.add(line);
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                boolean found = false;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = true;
                                    }
                                }
                                if (found == false) {
                                    printers.add(printerTmp);
                                }
                            }

                        } catch (BasicException ex) {
                            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, line.printName() + " n'a pas été envoyé en cuisine.", 4000, NPosition.CENTER);
                        }

                    }

                } else {
                    // A fresh line flagged as next keeps the ticket's separators in the printed
                    // order.
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);

                }
            }
        }
        

    }

    /**
     * Fixed-amount buttons send these values through addPayment with the current payment type.
     */
    public void add5() {
        addPayment(5);
    }

    public void add10() {
        addPayment(10);
    }

    public void add20() {
        addPayment(20);
    }

    public void add50() {
        addPayment(50);
    }

    public void add100() {
        addPayment(100);
    }

    public void add200() {
        addPayment(200);
    }

    public void addTotal() {
        if (!label_price.getText().isEmpty()) {
            // A comma is read as the decimal point, so "12,5" becomes 12.5. Empty text adds
            // nothing.
            double m_dPaid = Double.parseDouble(label_price.getText().replace(',', '.'));
            if (typePayment.equalsIgnoreCase("cashdro")) {
                trScan_pane.getChildren().clear();
                trScan_pane.getChildren().add(loadingCashDro);
                trScan_pane.setVisible(true);
                loadingCashDro.setVisible(true);
                System.out.println("la mmmmmmmmmmmmmmmmmmmmmmmmmm");
            }
            addPayment(m_dPaid);
        }
    }

    public Object[] getResult() {
        // Slot 0 is pointed at the current list again before the array is returned.
        result[0] = m_aPaymentInfo;
        return result;
    }

    public void insertTR() {

    }

    /**
     * Starts a sale for the amount in montant_text. Code 1 starts a checker on the returned
     * operation id. Code -2 shows a busy message and schedules the same call again 3 seconds
     * later. The pay button is disabled and cancel and finish are enabled before the call.
     */
    public void doSaleOnCashDro() {
        payButton.setDisable(true);
        cancelButton.setDisable(false);
        finishButton.setDisable(false);
        double m_dPaid = Double.parseDouble(montant_text.getText().replace(',', '.'));
        JSONObject operationResult = cashDro.doSale(AppLocal.user.getName(), m_dPaid);
        if (operationResult.getInt("code") == 1) {
            trScan_pane.getChildren().clear();
            trScan_pane.getChildren().add(bar);
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande enregistré dans CashDro.",
                    1500, NPosition.BOTTOM_RIGHT);

            idOperationCashDro = operationResult.getString("data");
            cheacker = new OperationCheackerSales(idOperationCashDro, "sale");
            // Binding the bar to the new checker replaces its binding to any earlier one.
            bar.progressProperty().bind(cheacker.progressProperty());

            cheackerThread = new Thread(cheacker);
            // A daemon thread, so polling a sale does not keep the JVM alive.
            cheackerThread.setDaemon(true);
            cheackerThread.start();
        } else if (operationResult.getInt("code") == -2) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    trScan_pane.getChildren().clear();
                    loadingCashDro.setStyle("-fx-text-fill: red ; -fx-background-color : white ; -fx-alignment-adjust: center;");
                    loadingCashDro.setText("CashDro est occupé .");
                    trScan_pane.getChildren().add(loadingCashDro);

                }
            });
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    Platform.runLater(() -> doSaleOnCashDro()); // it works the pop-up's nodes
                }
            }, 3, TimeUnit.SECONDS);

        }

    }

    /**
     * Starts a doPayment operation for total and, on code 1, polls it as a "payment". All three
     * buttons stay disabled for the whole operation.
     */
    public void doPaymentOnCashDro(double total) {
        payButton.setDisable(true);
        cancelButton.setDisable(true);
        finishButton.setDisable(true);
        JSONObject operationResult = cashDro.doPayment(AppLocal.user.getName(), total);
        if (operationResult.getInt("code") == 1) {
            trScan_pane.getChildren().clear();
            trScan_pane.getChildren().add(bar);
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Payement en cours .", 4000,
                    NPosition.BOTTOM_RIGHT);

            idOperationCashDro = operationResult.getString("data");

            cheacker = new OperationCheackerSales(idOperationCashDro, "payment");
            bar.progressProperty().bind(cheacker.progressProperty());

            cheackerThread = new Thread(cheacker);
            // A non-daemon thread, so polling goes on until the operation ends, even once the
            // pop-up has closed.
            cheackerThread.setDaemon(false);
            cheackerThread.start();
        }
    }

    public void cancelCashDroSale() {

        // cancelType must be set before cancel(), because cancelled() reads it to choose the
        // "abort" branch.
        cancelType = "C";
        cheacker.cancel();

    }

    public void finishCashDroSale() {
        // "F" makes cancelled() end the operation and record the net amount already taken in as a
        // payment.
        cancelType = "F";
        cheacker.cancel();
    }
}

/*
 * Swing settings panel that shows a fixed set of yes/no and choice entries of an AppConfig as
 * check boxes and two combo boxes, and writes them back. loadProperties reads each key into its
 * control and then clears the shared DirtyManager. Every control reports its action events to that
 * DirtyManager, so hasChanged reflects edits made after the last load or save. saveProperties
 * writes each box as "yes" or "no" and the combo texts as plain strings. It also publishes the
 * restaurant address to AppLocal and, when no coordinates are held yet, resolves them through
 * AddressFinderHelper before storing address.lat and address.lon. initComponents must run before
 * load or save, as both constructors ensure, because those methods use the controls it creates.
 */
package com.telvozo.pos.config;

import com.google.maps.model.LatLng;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.payment.PaymentConfiguration;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import se.walkercrou.places.AddressFinderHelper;

/**
 * This class handles the General Parameters panel in the General.
 */
public class JPanelConfigParams
extends JPanel
implements PanelConfig {

	/**
	 * Shared change flag. initComponents registers it as the action listener of every control. The
	 * end of loadProperties and the end of saveProperties both clear it, and hasChanged reads it.
	 */
	private final DirtyManager dirty = new DirtyManager();
    private final Map<String, PaymentConfiguration> paymentsName = new HashMap<String, PaymentConfiguration>();
    private PaymentConfiguration pc;
    private String urlDB;
    private boolean change;
    private String url;
    /**
     * Sales data access handed in by the one-argument constructor; it stays null when the
     * no-argument constructor is used.
     */
    protected DataLogicSales dlSales;
    /**
     * Restaurant address read from address.resto in loadProperties. saveProperties copies it to
     * AppLocal and uses it for the coordinate lookup, but never writes address.resto back.
     */
    protected String m_addressResto;
    /**
     * Coordinates of m_addressResto kept across saves. Once a lookup in saveProperties returns a
     * value, nothing in this class sets it back to null, so later saves reuse it without another
     * lookup.
     */
    protected LatLng m_latLng;

    /**
     * Creates new form JPanelConfigParams.
     */
    public JPanelConfigParams() {
        // Builds and wires all controls; dlSales remains null on this path.
        this.initComponents();
    }

    /**
     * Creates new form JPanelConfigParams.
     * @param dSales
     */
    public JPanelConfigParams(final DataLogicSales dSales) {
        this.initComponents();
        // Stored after the controls are built; initComponents does not read it.
        this.dlSales = dSales;

    }

    /**
     * Returns true if the configuration has changed.
     * @return true if the configuration has changed, otherwise false.
     */
    @Override
    public boolean hasChanged() {
        // Delegates to the shared flag. The answer is false right after a load or save, because
        // both reset it at their end.
        return this.dirty.isDirty();
    }

    /**
     * Gets this configuration panel's component.
     * @return this configuration panel's component.
     */
    @Override
    public Component getConfigComponent() {
        // The panel itself is the component to embed, since it extends JPanel and already holds
        // the scroll pane with all settings.
        return this;
    }

    /**
     * Loads the current UI component values based on the given configuration properties.
     * @param config Retrieves the current configuration properties from.
     */
    @Override
    public void loadProperties(final AppConfig config) {

        // Each flag follows the same rule. Only the exact, case-sensitive string "yes" checks the
        // box; "no", "Yes" or any other text unchecks it. An absent key falls back to the default
        // set in the outer else branch, which is unchecked for this key. Example: mandatory.table
        // = "YES" leaves checktable unchecked.
        if (config.getProperty("mandatory.table") != null) {
            if ("yes".equals(config.getProperty("mandatory.table"))) {
                this.checktable.setSelected(true);
            } else {
                this.checktable.setSelected(false);
            }
        } else {
            this.checktable.setSelected(false);
        }

        if (config.getProperty("encaisse.rapide") != null) {
            if ("yes".equals(config.getProperty("encaisse.rapide"))) {
                this.checkPaymentRapid.setSelected(true);
            } else {
                this.checkPaymentRapid.setSelected(false);
            }
        } else {
            this.checkPaymentRapid.setSelected(false);
        }

        if (config.getProperty("mandatory.bip") != null) {
            if ("yes".equals(config.getProperty("mandatory.bip"))) {
                this.checkBip.setSelected(true);
            } else {
                this.checkBip.setSelected(false);
            }
        } else {
            this.checkBip.setSelected(false);
        }

        // Same rule for commande.plustard: missing or not exactly "yes" gives an unchecked box, so
        // a later save writes "no".
        if (config.getProperty("commande.plustard") != null) {
            if ("yes".equals(config.getProperty("commande.plustard"))) {
                this.checkPlusTard.setSelected(true);
            } else {
                this.checkPlusTard.setSelected(false);
            }
        } else {
            this.checkPlusTard.setSelected(false);
        }

        if (config.getProperty("ticket.rendMonnaie") != null) {
            if ("yes".equals(config.getProperty("ticket.rendMonnaie"))) {
                this.checkRendMonnaie.setSelected(true);
            } else {
                this.checkRendMonnaie.setSelected(false);
            }
        } else {
            this.checkRendMonnaie.setSelected(false);
        }

        if (config.getProperty("option.groupe") != null) {
            if ("yes".equals(config.getProperty("option.groupe"))) {
                this.checkGroupeOption.setSelected(true);
            } else {
                this.checkGroupeOption.setSelected(false);
            }
        } else {
            this.checkGroupeOption.setSelected(false);
        }

        if (config.getProperty("print.avoir") != null) {
            if ("yes".equals(config.getProperty("print.avoir"))) {
                this.checkAvoir.setSelected(true);
            } else {
                this.checkAvoir.setSelected(false);
            }
        } else {
            this.checkAvoir.setSelected(false);
        }

        if (config.getProperty("label.autocutter") != null) {
            if ("yes".equals(config.getProperty("label.autocutter"))) {
                this.checkAutoCutter.setSelected(true);
            } else {
                this.checkAutoCutter.setSelected(false);
            }
        } else {
            this.checkAutoCutter.setSelected(false);
        }

        if (config.getProperty("deactive.quantity") != null) {
            if ("yes".equals(config.getProperty("deactive.quantity"))) {
                this.checkQtt.setSelected(true);
            } else {
                this.checkQtt.setSelected(false);
            }
        } else {
            this.checkQtt.setSelected(false);
        }

        if (config.getProperty("deactive.plan") != null) {
            if ("yes".equals(config.getProperty("deactive.plan"))) {
                this.checkPlan.setSelected(true);
            } else {
                this.checkPlan.setSelected(false);
            }
        } else {
            this.checkPlan.setSelected(false);
        }

        if (config.getProperty("print.ticketCuisine") != null) {
            if ("yes".equals(config.getProperty("print.ticketCuisine"))) {
                this.checkTicketCuisine.setSelected(true);
            } else {
                this.checkTicketCuisine.setSelected(false);
            }
        } else {
            this.checkTicketCuisine.setSelected(false);
        }

        if (config.getProperty("print.fondNoir") != null) {
            if ("yes".equals(config.getProperty("print.fondNoir"))) {
                this.checkFondNoir.setSelected(true);
            } else {
                this.checkFondNoir.setSelected(false);
            }
        } else {
            this.checkFondNoir.setSelected(false);
        }

        // Unlike most flags here, a missing mode.caisse key leaves the box checked, so a fresh
        // configuration starts with it on and the next save writes "yes".
        if (config.getProperty("mode.caisse") != null) {
            if ("yes".equals(config.getProperty("mode.caisse"))) {
                this.modeCaisse.setSelected(true);
            } else {
                this.modeCaisse.setSelected(false);
            }
        } else {
            this.modeCaisse.setSelected(true);
        }

        if (config.getProperty("allo.resto") != null) {
            if ("yes".equals(config.getProperty("allo.resto"))) {
                this.alloResto.setSelected(true);
            } else {
                this.alloResto.setSelected(false);
            }
        } else {
            this.alloResto.setSelected(false);
        }

        // When label.printIngredient is absent this checks the box, but the block further down
        // reads the same key again and sets the final state.
        if (config.getProperty("label.printIngredient") != null) {
            if ("yes".equals(config.getProperty("label.printIngredient"))) {
                this.ingredientAtLabel.setSelected(true);
            } else {
                this.ingredientAtLabel.setSelected(false);
            }
        } else {
            this.ingredientAtLabel.setSelected(true);
        }

        // A missing separate.option key defaults to checked, like mode.caisse; only an explicit
        // value other than "yes" turns it off.
        if (config.getProperty("separate.option") != null) {
            if ("yes".equals(config.getProperty("separate.option"))) {
                this.separateOption.setSelected(true);
            } else {
                this.separateOption.setSelected(false);
            }
        } else {
            this.separateOption.setSelected(true);
        }

        // Visibility is set here as well as in isCallCenterItemStateChanged, because setSelected
        // fires an item event only when the state actually changes. On a first load the box is
        // already unchecked, so without these calls the type combo would stay visible.
        if (config.getProperty("call.center") != null) {
            if ("yes".equals(config.getProperty("call.center"))) {
                this.isCallCenter.setSelected(true);
                this.jTypeCallCenter.setVisible(true);
            } else {
                this.isCallCenter.setSelected(false);
                this.jTypeCallCenter.setVisible(false);
            }
        } else {
            this.isCallCenter.setSelected(false);
            this.jTypeCallCenter.setVisible(false);
        }
        // setSelectedItem ignores a text that is neither Serveur nor Client and keeps the current
        // choice. A null value from a missing key clears the selection, and saveProperties then
        // stores that as an empty string through comboValue. The call can also fire an action
        // event into the dirty listener.
        this.jTypeCallCenter.setSelectedItem(config.getProperty("type.caisse"));
        // Same combo rules apply: a stored "A Emporter" selects that entry, unknown text leaves
        // the selection as it was, and null clears it.
        this.jModeOrder.setSelectedItem(config.getProperty("default.modeOrder"));
        // Only kept in the field; no control on the panel shows or edits it.
        this.m_addressResto = config.getProperty("address.resto");

        // Second read of label.printIngredient. Because it runs last, its result is what the box
        // keeps, and here a missing key leaves the box unchecked. Example: with the key absent,
        // the earlier block checks the box and this block unchecks it again.
        if (config.getProperty("label.printIngredient") != null) {
            if ("yes".equals(config.getProperty("label.printIngredient"))) {
                this.ingredientAtLabel.setSelected(true);
            } else {
                this.ingredientAtLabel.setSelected(false);
            }
        } else {
            this.ingredientAtLabel.setSelected(false);
        }
        // Cleared last, after all setters, because the combo calls above can fire action events
        // into the dirty listener. Clearing it earlier would leave the panel reporting a change
        // right after loading.
        this.dirty.setDirty(false);
    }

    /**
     * Saves the current UI component values to the given configuration properties.
     * @param config the configuration properties to update.
     */
    @Override
    public void saveProperties(final AppConfig config) {

        // Every check box is written as "yes" or "no" on each save. After one save, each flag key
        // read by loadProperties is present, and none of them falls back to its load default
        // again.
        if (this.checkBip.isSelected()) {
            config.setProperty("mandatory.bip", "yes");
        } else {
            config.setProperty("mandatory.bip", "no");
        }

        if (this.checktable.isSelected()) {
            config.setProperty("mandatory.table", "yes");
        } else {
            config.setProperty("mandatory.table", "no");
        }

        if (this.checkPaymentRapid.isSelected()) {
            config.setProperty("encaisse.rapide", "yes");
        } else {
            config.setProperty("encaisse.rapide", "no");
        }

        if (this.checkPlusTard.isSelected()) {
            config.setProperty("commande.plustard", "yes");
        } else {
            config.setProperty("commande.plustard", "no");
        }

        if (this.checkRendMonnaie.isSelected()) {
            config.setProperty("ticket.rendMonnaie", "yes");
        } else {
            config.setProperty("ticket.rendMonnaie", "no");
        }

        if (this.checkGroupeOption.isSelected()) {
            config.setProperty("option.groupe", "yes");
        } else {
            config.setProperty("option.groupe", "no");
        }

        if (this.checkAvoir.isSelected()) {
            config.setProperty("print.avoir", "yes");
        } else {
            config.setProperty("print.avoir", "no");
        }

        if (this.checkAutoCutter.isSelected()) {
            config.setProperty("label.autocutter", "yes");
        } else {
            config.setProperty("label.autocutter", "no");
        }
        if (this.checkQtt.isSelected()) {
            config.setProperty("deactive.quantity", "yes");
        } else {
            config.setProperty("deactive.quantity", "no");
        }
        if (this.checkPlan.isSelected()) {
            config.setProperty("deactive.plan", "yes");
        } else {
            config.setProperty("deactive.plan", "no");
        }

        if (this.checkTicketCuisine.isSelected()) {
            config.setProperty("print.ticketCuisine", "yes");
        } else {
            config.setProperty("print.ticketCuisine", "no");
        }

        if (this.checkFondNoir.isSelected()) {
            config.setProperty("print.fondNoir", "yes");
            // Writes a marker line to standard output whenever this flag is saved as yes.
            System.out.println("++++++++++++++++++++++++++++++++++++++++++++ yes noir");
        } else {
            config.setProperty("print.fondNoir", "no");
        }

        if (this.alloResto.isSelected()) {
            config.setProperty("allo.resto", "yes");
        } else {
            config.setProperty("allo.resto", "no");
        }

        if (this.modeCaisse.isSelected()) {
            config.setProperty("mode.caisse", "yes");
        } else {
            config.setProperty("mode.caisse", "no");
        }

        if (this.ingredientAtLabel.isSelected()) {
            config.setProperty("label.printIngredient", "yes");
        } else {
            config.setProperty("label.printIngredient", "no");
        }

        if (this.separateOption.isSelected()) {
            config.setProperty("separate.option", "yes");
        } else {
            config.setProperty("separate.option", "no");
        }

        // Only the flag is saved here; the combo's visibility is rebuilt from this key on the next
        // load.
        if (this.isCallCenter.isSelected()) {
            config.setProperty("call.center", "yes");
        } else {
            config.setProperty("call.center", "no");
        }

        // Stored even when call center is unchecked and the combo is hidden, so the last chosen
        // type survives switching the option off and on again.
        config.setProperty("type.caisse", this.comboValue(this.jTypeCallCenter.getSelectedItem()));

        // Copied into a static field of AppLocal on every save, even when it is null or empty, so
        // other code reading that field sees the value last loaded here.
        AppLocal.addressResto = this.m_addressResto;
        // Coordinates are looked up only when none are held and the address has text. Example:
        // m_latLng is null and the address is non-empty. If the lookup returns a point, lat and
        // lon are written and kept for later saves. If it returns null, neither key is touched and
        // the next save tries again.
        if ((m_latLng == null) && m_addressResto != null && !m_addressResto.isEmpty()) {
            m_latLng = AddressFinderHelper.localizationAddressResto(m_addressResto);
            if (m_latLng != null) {
                config.setProperty("address.lat", String.valueOf(this.m_latLng.lat));
                config.setProperty("address.lon", String.valueOf(this.m_latLng.lng));
            }
        } else if (m_latLng != null){
            config.setProperty("address.lat", String.valueOf(this.m_latLng.lat));
            config.setProperty("address.lon", String.valueOf(this.m_latLng.lng));
        }

        // Writes label.printIngredient a second time with the same value as the block above, so
        // the stored result is unchanged.
        if (this.ingredientAtLabel.isSelected()) {
            config.setProperty("label.printIngredient", "yes");
        } else {
            config.setProperty("label.printIngredient", "no");
        }
        // An empty selection is saved as an empty string rather than being left out, so the key is
        // always present after a save.
        config.setProperty("default.modeOrder", this.comboValue(this.jModeOrder.getSelectedItem()));
        // Cleared after all writes, so hasChanged reports false until the next edit.
        this.dirty.setDirty(false);
    }

    /**
     * Convert the given combobox value into string.
     * @param value
     * @return string value.
     */
    private String comboValue(final Object value) {
        // Turns a cleared combo selection into "" so setProperty always receives text; a selected
        // "Client" comes back as "Client".
        return value == null ? "" : value.toString();
    }


    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates every control before laying any out. loadProperties and saveProperties assume
        // all these fields are non-null, which is why both constructors call this method first.
        this.jScrollPane1 = new javax.swing.JScrollPane();
        this.jPanel1 = new javax.swing.JPanel();
        this.jPanel2 = new javax.swing.JPanel();
        this.checktable = new javax.swing.JCheckBox();
        this.jPanel3 = new javax.swing.JPanel();
        this.checkBip = new javax.swing.JCheckBox();
        this.jPanel4 = new javax.swing.JPanel();
        this.checkPaymentRapid = new javax.swing.JCheckBox();
        this.jPanel5 = new javax.swing.JPanel();
        this.checkPlusTard = new javax.swing.JCheckBox();
        this.jPanel10 = new javax.swing.JPanel();
        this.checkQtt = new javax.swing.JCheckBox();
        this.jPanel11 = new javax.swing.JPanel();
        this.checkPlan = new javax.swing.JCheckBox();
        this.jPanel13 = new javax.swing.JPanel();
        this.checkGroupeOption = new javax.swing.JCheckBox();
        this.jPanel9 = new javax.swing.JPanel();
        this.checkAvoir = new javax.swing.JCheckBox();
        this.jPanel15 = new javax.swing.JPanel();
        this.checkAutoCutter = new javax.swing.JCheckBox();
        this.jPanel16 = new javax.swing.JPanel();
        this.ingredientAtLabel = new javax.swing.JCheckBox();
        this.jPanel14 = new javax.swing.JPanel();
        this.checkFondNoir = new javax.swing.JCheckBox();
        this.jPanel6 = new javax.swing.JPanel();
        this.checkRendMonnaie = new javax.swing.JCheckBox();
        this.jPanel12 = new javax.swing.JPanel();
        this.checkTicketCuisine = new javax.swing.JCheckBox();
        this.jPanel18 = new javax.swing.JPanel();
        this.separateOption = new javax.swing.JCheckBox();
        this.jPanel20 = new javax.swing.JPanel();
        this.alloResto = new javax.swing.JCheckBox();
        this.jPanel19 = new javax.swing.JPanel();
        this.modeCaisse = new javax.swing.JCheckBox();
        this.jPanel17 = new javax.swing.JPanel();
        this.isCallCenter = new javax.swing.JCheckBox();
        this.jTypeCallCenter = new javax.swing.JComboBox<>();
        this.jPanel8 = new javax.swing.JPanel();
        this.jLabel8 = new javax.swing.JLabel();
        this.jModeOrder = new javax.swing.JComboBox<>();

        this.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        // Requested size of the whole panel; the 900-wide content inside the scroll pane is wider,
        // so it scrolls sideways when the viewport is narrower.
        this.setPreferredSize(new java.awt.Dimension(600, 450));
        // BorderLayout lets the scroll pane added at the end fill the whole panel.
        this.setLayout(new java.awt.BorderLayout());

        // The vertical bar is always shown, so the viewport width does not shift when the content
        // grows taller than the visible area.
        this.jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Content panel holding one row panel per setting. With FlowLayout.LEFT and rows 900 wide
        // plus the default 5-pixel gaps, two rows never fit side by side, so each sits on its own
        // line.
        this.jPanel1.setPreferredSize(new Dimension(900, 605));
        this.jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Each row panel is 900x30 with its own left-aligned FlowLayout and holds a single check
        // box.
        this.jPanel2.setPreferredSize(new Dimension(900, 30));
        this.jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checktable.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checktable.setText("Table obligatoire");
        // Item listeners fire on any state change, including setSelected during loadProperties,
        // while action listeners fire only on clicks. The dirty flag is attached to the action
        // side at the end of this method, so loading does not mark the panel changed through these
        // boxes.
        this.checktable.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checktableItemStateChanged(evt);
            }
        });
        // checktable gets an action handler as well. checkBip below has only an item handler, but
        // every box still gets the dirty listener in the loop at the end.
        this.checktable.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checktableActionPerformed(evt);
            }
        });
        this.jPanel2.add(this.checktable);

        this.jPanel1.add(this.jPanel2);

        this.jPanel3.setPreferredSize(new Dimension(900, 30));
        this.jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkBip.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkBip.setText("Bip Obligatoire");
        this.checkBip.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkBipItemStateChanged(evt);
            }
        });
        this.jPanel3.add(this.checkBip);

        this.jPanel1.add(this.jPanel3);

        this.jPanel4.setPreferredSize(new Dimension(900, 30));
        this.jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkPaymentRapid.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkPaymentRapid.setText("encaissement rapide");
        this.checkPaymentRapid.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkPaymentRapidItemStateChanged(evt);
            }
        });
        this.jPanel4.add(this.checkPaymentRapid);

        this.jPanel1.add(this.jPanel4);

        this.jPanel5.setPreferredSize(new Dimension(900, 30));
        this.jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkPlusTard.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkPlusTard.setText("Plus tard");
        this.checkPlusTard.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkPlusTardItemStateChanged(evt);
            }
        });
        this.checkPlusTard.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkPlusTardActionPerformed(evt);
            }
        });
        this.jPanel5.add(this.checkPlusTard);

        this.jPanel1.add(this.jPanel5);

        this.jPanel10.setPreferredSize(new Dimension(900, 30));
        this.jPanel10.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkQtt.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkQtt.setText("désactiver quantité");
        this.checkQtt.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkQttItemStateChanged(evt);
            }
        });
        this.checkQtt.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkQttActionPerformed(evt);
            }
        });
        this.jPanel10.add(this.checkQtt);

        this.jPanel1.add(this.jPanel10);

        this.jPanel11.setPreferredSize(new Dimension(900, 30));
        this.jPanel11.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkPlan.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkPlan.setText("désactiver Plan table");
        this.checkPlan.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkPlanItemStateChanged(evt);
            }
        });
        this.checkPlan.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkPlanActionPerformed(evt);
            }
        });
        this.jPanel11.add(this.checkPlan);

        this.jPanel1.add(this.jPanel11);

        this.jPanel13.setPreferredSize(new Dimension(900, 30));
        this.jPanel13.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkGroupeOption.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkGroupeOption.setText("groupement option");
        this.checkGroupeOption.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkGroupeOptionItemStateChanged(evt);
            }
        });
        this.checkGroupeOption.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkGroupeOptionActionPerformed(evt);
            }
        });
        this.jPanel13.add(this.checkGroupeOption);

        this.jPanel1.add(this.jPanel13);

        this.jPanel9.setPreferredSize(new Dimension(900, 30));
        this.jPanel9.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkAvoir.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkAvoir.setText("Impression Avoir");
        this.checkAvoir.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkAvoirItemStateChanged(evt);
            }
        });
        this.checkAvoir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkAvoirActionPerformed(evt);
            }
        });
        this.jPanel9.add(this.checkAvoir);

        this.jPanel1.add(this.jPanel9);

        this.jPanel15.setPreferredSize(new Dimension(900, 30));
        this.jPanel15.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkAutoCutter.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkAutoCutter.setText("Coupure automatique des étiquettes (Auto-cutter)");
        this.checkAutoCutter.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkAutoCutterItemStateChanged(evt);
            }
        });
        this.checkAutoCutter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkAutoCutterActionPerformed(evt);
            }
        });
        this.jPanel15.add(this.checkAutoCutter);

        this.jPanel1.add(this.jPanel15);

        this.jPanel16.setPreferredSize(new Dimension(900, 30));
        this.jPanel16.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.ingredientAtLabel.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.ingredientAtLabel.setText("Imprimer les ingredients dans l'étiquette");
        this.ingredientAtLabel.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.ingredientAtLabelItemStateChanged(evt);
            }
        });
        this.ingredientAtLabel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.ingredientAtLabelActionPerformed(evt);
            }
        });
        this.jPanel16.add(this.ingredientAtLabel);

        this.jPanel1.add(this.jPanel16);

        this.jPanel14.setPreferredSize(new Dimension(900, 30));
        this.jPanel14.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkFondNoir.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkFondNoir.setText("imprimer les produit dans ticket cuisine avec fond noir");
        this.checkFondNoir.setPreferredSize(new Dimension(400, 23));
        this.checkFondNoir.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkFondNoirItemStateChanged(evt);
            }
        });
        this.checkFondNoir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkFondNoirActionPerformed(evt);
            }
        });
        this.jPanel14.add(this.checkFondNoir);

        this.jPanel1.add(this.jPanel14);

        this.jPanel6.setPreferredSize(new Dimension(900, 30));
        this.jPanel6.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkRendMonnaie.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkRendMonnaie.setText("Imprimer le rendu monnaie");
        this.checkRendMonnaie.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkRendMonnaieItemStateChanged(evt);
            }
        });
        this.checkRendMonnaie.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkRendMonnaieActionPerformed(evt);
            }
        });
        this.jPanel6.add(this.checkRendMonnaie);

        this.jPanel1.add(this.jPanel6);

        this.jPanel12.setPreferredSize(new Dimension(900, 30));
        this.jPanel12.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.checkTicketCuisine.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.checkTicketCuisine.setText("imprimer ticket cuisine avec tous les produits");
        this.checkTicketCuisine.setPreferredSize(new Dimension(300, 23));
        this.checkTicketCuisine.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.checkTicketCuisineItemStateChanged(evt);
            }
        });
        this.checkTicketCuisine.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.checkTicketCuisineActionPerformed(evt);
            }
        });
        this.jPanel12.add(this.checkTicketCuisine);

        this.jPanel1.add(this.jPanel12);

        this.jPanel18.setPreferredSize(new Dimension(900, 30));
        this.jPanel18.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.separateOption.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.separateOption.setText("séparer l'affichage des options");
        this.separateOption.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.separateOptionItemStateChanged(evt);
            }
        });
        this.separateOption.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.separateOptionActionPerformed(evt);
            }
        });
        this.jPanel18.add(this.separateOption);

        this.jPanel1.add(this.jPanel18);

        this.jPanel20.setPreferredSize(new Dimension(900, 30));
        this.jPanel20.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.alloResto.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.alloResto.setText("Allo Resto");
        this.alloResto.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.alloRestoItemStateChanged(evt);
            }
        });
        this.alloResto.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.alloRestoActionPerformed(evt);
            }
        });
        this.jPanel20.add(this.alloResto);

        this.jPanel1.add(this.jPanel20);

        this.jPanel19.setPreferredSize(new Dimension(900, 30));
        this.jPanel19.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.modeCaisse.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.modeCaisse.setText("Mode caisse");
        this.modeCaisse.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.modeCaisseItemStateChanged(evt);
            }
        });
        this.modeCaisse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.modeCaisseActionPerformed(evt);
            }
        });
        this.jPanel19.add(this.modeCaisse);

        this.jPanel1.add(this.jPanel19);

        // Row is 40 high instead of 30: the 30-high combo plus FlowLayout's default gap of 5 above
        // and below adds up to exactly 40.
        this.jPanel17.setPreferredSize(new Dimension(900, 40));
        this.jPanel17.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.isCallCenter.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.isCallCenter.setText("call center");
        this.isCallCenter.setPreferredSize(new Dimension(200, 23));
        this.isCallCenter.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {
                JPanelConfigParams.this.isCallCenterItemStateChanged(evt);
            }
        });
        this.isCallCenter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {
                JPanelConfigParams.this.isCallCenterActionPerformed(evt);
            }
        });
        this.jPanel17.add(this.isCallCenter);

        // These two entries are the only values loadProperties can select for type.caisse; any
        // other stored text leaves the selection unchanged.
        this.jTypeCallCenter.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Serveur", "Client" }));
        this.jTypeCallCenter.setPreferredSize(new Dimension(200, 30));
        this.jPanel17.add(this.jTypeCallCenter);

        this.jPanel1.add(this.jPanel17);

        // Same 40-high row as the call center row, sized for the 30-high combo and its gaps.
        this.jPanel8.setPreferredSize(new Dimension(900, 40));
        this.jPanel8.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.jLabel8.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        this.jLabel8.setText("Mode commande par défaut");
        this.jLabel8.setPreferredSize(new Dimension(200, 23));
        this.jPanel8.add(this.jLabel8);

        // These texts are stored as they are under default.modeOrder, so renaming one would stop
        // earlier saved values from matching on load.
        this.jModeOrder.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Sur Place", "A Emporter",
        "En Livraison" }));
        this.jModeOrder.setPreferredSize(new Dimension(200, 30));
        this.jPanel8.add(this.jModeOrder);

        this.jPanel1.add(this.jPanel8);

        // The scroll pane sizes jPanel1 to its preferred 900x605, and that size is what the scroll
        // bars measure against.
        this.jScrollPane1.setViewportView(this.jPanel1);

        this.add(this.jScrollPane1, java.awt.BorderLayout.CENTER);

        // Every check box field is in this list. A new box must be added here too, or clicking it
        // would not reach the dirty listener and hasChanged would miss the edit.
        for (final javax.swing.AbstractButton box : new javax.swing.AbstractButton[] { this.checktable, this.checkBip,
            this.checkPaymentRapid, this.checkPlusTard, this.checkQtt, this.checkPlan, this.checkGroupeOption,
            this.checkAvoir, this.checkAutoCutter, this.ingredientAtLabel, this.checkFondNoir, this.checkRendMonnaie,
            this.checkTicketCuisine, this.separateOption, this.alloResto, this.modeCaisse, this.isCallCenter }) {
            box.addActionListener(this.dirty);
        }
        // Combos fire action events both on user selection and on setSelectedItem, which is why
        // loadProperties resets the flag only at its end.
        this.jTypeCallCenter.addActionListener(this.dirty);
        this.jModeOrder.addActionListener(this.dirty);
    }// </editor-fold>//GEN-END:initComponents

    private void checktableItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checktableItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checktableItemStateChanged

    private void checkBipItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkBipItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkBipItemStateChanged

    private void checktableActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checktableActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checktableActionPerformed

    private void checkPaymentRapidItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkPaymentRapidItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkPaymentRapidItemStateChanged

    private void checkPlusTardItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkPlusTardItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkPlusTardItemStateChanged

    private void checkPlusTardActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkPlusTardActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkPlusTardActionPerformed

    private void checkRendMonnaieItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkRendMonnaieItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkRendMonnaieItemStateChanged

    private void checkRendMonnaieActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkRendMonnaieActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkRendMonnaieActionPerformed

    private void checkAvoirItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkAvoirItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkAvoirItemStateChanged

    private void checkAvoirActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkAvoirActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkAvoirActionPerformed

    private void checkQttItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkQttItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkQttItemStateChanged

    private void checkQttActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkQttActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkQttActionPerformed

    private void checkPlanItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkPlanItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkPlanItemStateChanged

    private void checkPlanActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkPlanActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkPlanActionPerformed

    private void checkAutoCutterItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkAutoCutterItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkAutoCutterItemStateChanged

    private void checkAutoCutterActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkAutoCutterActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkAutoCutterActionPerformed

    private void checkTicketCuisineItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkTicketCuisineItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkTicketCuisineItemStateChanged

    private void checkTicketCuisineActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkTicketCuisineActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkTicketCuisineActionPerformed

    private void checkGroupeOptionItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkGroupeOptionItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkGroupeOptionItemStateChanged

    private void checkGroupeOptionActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkGroupeOptionActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkGroupeOptionActionPerformed

    private void checkFondNoirItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_checkFondNoirItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_checkFondNoirItemStateChanged

    private void checkFondNoirActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkFondNoirActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_checkFondNoirActionPerformed

    private void ingredientAtLabelItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_ingredientAtLabelItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_ingredientAtLabelItemStateChanged

    private void ingredientAtLabelActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_ingredientAtLabelActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_ingredientAtLabelActionPerformed

  
    /**
     * Keeps the type combo visible exactly while the call center box is checked. It runs for
     * clicks and for setSelected calls that change the state, but not when setSelected leaves the
     * state as it was.
     */
    private void isCallCenterItemStateChanged(final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_isCallCenterItemStateChanged
        // A DESELECTED event only hides the combo; its selected value is kept and still written
        // under type.caisse on save.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            this.jTypeCallCenter.setVisible(true);
        } else {
            this.jTypeCallCenter.setVisible(false);
        }
    }// GEN-LAST:event_isCallCenterItemStateChanged

    private void isCallCenterActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_isCallCenterActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_isCallCenterActionPerformed

    private void separateOptionItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_separateOptionItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_separateOptionItemStateChanged

    private void separateOptionActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_separateOptionActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_separateOptionActionPerformed

    private void modeCaisseItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_modeCaisseItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_modeCaisseItemStateChanged

    private void modeCaisseActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_modeCaisseActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_modeCaisseActionPerformed

    private void alloRestoItemStateChanged(@SuppressWarnings("unused") final java.awt.event.ItemEvent evt) {// GEN-FIRST:event_alloRestoItemStateChanged
        // TODO add your handling code here:
    }// GEN-LAST:event_alloRestoItemStateChanged

    private void alloRestoActionPerformed(@SuppressWarnings("unused") final java.awt.event.ActionEvent evt) {// GEN-FIRST:event_alloRestoActionPerformed
        // TODO add your handling code here:
    }// GEN-LAST:event_alloRestoActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox alloResto;
    /**
     * Stored as label.autocutter; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkAutoCutter;
    /**
     * Stored as print.avoir; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkAvoir;
    /**
     * Stored as mandatory.bip; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkBip;
    /**
     * Stored as print.fondNoir; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkFondNoir;
    /**
     * Stored as option.groupe; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkGroupeOption;
    /**
     * Stored as encaisse.rapide; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkPaymentRapid;
    /**
     * Stored as deactive.plan; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkPlan;
    /**
     * Stored as commande.plustard; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkPlusTard;
    /**
     * Stored as deactive.quantity; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkQtt;
    /**
     * Stored as ticket.rendMonnaie; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkRendMonnaie;
    /**
     * Stored as print.ticketCuisine; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checkTicketCuisine;
    /**
     * Stored as mandatory.table; unchecked when the key is missing.
     */
    private javax.swing.JCheckBox checktable;
    /**
     * Stored as label.printIngredient. The key is read twice on load, and the second read decides
     * the final state.
     */
    private javax.swing.JCheckBox ingredientAtLabel;
    /**
     * Stored as call.center; its state drives whether jTypeCallCenter is shown.
     */
    private javax.swing.JCheckBox isCallCenter;
    /**
     * Caption shown to the left of jModeOrder in the same row.
     */
    private javax.swing.JLabel jLabel8;
    /**
     * Offers Sur Place, A Emporter and En Livraison; the selected text goes to default.modeOrder.
     */
    private javax.swing.JComboBox<String> jModeOrder;
    /**
     * Scrolled content holding the 18 row panels in display order.
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    /**
     * Only direct child of this panel, placed in the BorderLayout center.
     */
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Offers Serveur and Client; the selected text goes to type.caisse, even while the combo is
     * hidden.
     */
    private javax.swing.JComboBox<String> jTypeCallCenter;
    /**
     * Stored as mode.caisse; checked when the key is missing.
     */
    private javax.swing.JCheckBox modeCaisse;
    /**
     * Stored as separate.option; checked when the key is missing.
     */
    private javax.swing.JCheckBox separateOption;
    // End of variables declaration//GEN-END:variables
}

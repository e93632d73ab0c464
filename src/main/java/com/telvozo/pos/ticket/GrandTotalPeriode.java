/*
 * Holds one period grand total: a cumulative amount, a perpetual cumulative amount, three tax
 * amounts, a signature, a period type and a timestamp. As a Signed subclass, it supplies the text
 * used as the record's imprint and a label naming the record. Rows are built from nine columns by
 * getSerializerRead. toString and getEntete give comma-separated text, and the two display methods
 * turn typePeriode and id into French labels.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.util.Signed;

import java.lang.reflect.Field;
import java.util.Date;

public class GrandTotalPeriode extends Signed{
    private String id;
    private double cumul;
    private double cumulPerpetual;
    private double tva5;
    private double tva10;
    private double tva20;
    private String signature;               // signature hachée
    private String typePeriode;             //j : journaliere, m : mensuelle, a: annuelle
    private Date timestampGDH;
    public String getTypePeriode() {
        return typePeriode;
    }

    public void setTypePeriode(String typePeriode) {
        this.typePeriode = typePeriode;
    }

    public Date getTimestampGDH() {
        return timestampGDH;
    }

    public void setTimestampGDH(Date timestampGDH) {
        this.timestampGDH = timestampGDH;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
    

    
    /**
     * Parameter order matches the serializer's column order.
     */
    public GrandTotalPeriode( String id, double cumul, double cumulPerpetual, double tva5, double tva10, double tva20, String signature,String typePeriode, Date timestampGDH) {
        this.id = id;
        this.cumul = cumul;
        this.cumulPerpetual = cumulPerpetual;
        this.tva5 = tva5;
        this.tva10 = tva10;
        this.tva20 = tva20;
        this.signature = signature;
        this.typePeriode=typePeriode;
        this.timestampGDH=timestampGDH;
    }
    
    /**
     * Leaves every field null or 0 until the setters run, and with a null typePeriode both display
     * methods throw a NullPointerException.
     */
    public GrandTotalPeriode() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getCumul() {
        return cumul;
    }

    public void setCumul(double cumul) {
        this.cumul = cumul;
    }

    public double getCumulPerpetual() {
        return cumulPerpetual;
    }

    public void setCumulPerpetual(double cumulPerpetual) {
        this.cumulPerpetual = cumulPerpetual;
    }

    public double getTva5() {
        return tva5;
    }

    public void setTva5(double tva5) {
        this.tva5 = tva5;
    }

    public double getTva10() {
        return tva10;
    }

    public void setTva10(double tva10) {
        this.tva10 = tva10;
    }

    public double getTva20() {
        return tva20;
    }

    public void setTva20(double tva20) {
        this.tva20 = tva20;
    }
    @Override
    public String toString(){
        // new StringBuilder(id) throws a NullPointerException when id is null. The result has
        // seven values and does not include typePeriode or timestampGDH.
        StringBuilder builder =new StringBuilder(id);
        builder.append(",");        
        builder.append(cumul);
        builder.append(",");
        builder.append(cumulPerpetual);
        builder.append(",");
        builder.append(tva5);
        builder.append(",");
        builder.append(tva10);
        builder.append(",");
        builder.append(tva20);
        builder.append(",");
        builder.append(signature);
        return builder.toString();
    }
    
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns 1 to 9 map in order to id, cumul, cumulPerpetual, the three tax amounts,
                // signature, typePeriode and timestampGDH.
                return new GrandTotalPeriode(
                            dr.getString(1),                            
                            dr.getDouble(2),                           
                            dr.getDouble(3),
                            dr.getDouble(4),
                            dr.getDouble(5),
                            dr.getDouble(6),
                            dr.getString(7),
                            dr.getString(8),
                            dr.getTimestamp(9));
            }
        };
    }
    
    public  String getEntete(){
        // Only fields declared in this class are listed, not those of Signed. The counter i puts a
        // comma before every name except the first.
        Field [] fields =GrandTotalPeriode.class.getDeclaredFields();
        StringBuilder builder=new StringBuilder();
        int i =0;
        for(Field field: fields){
            if(i!=0){
               builder.append(",");            
            }
            builder.append(field.getName());
            i++;
        }
        return builder.toString();
    }

    @Override
    public  String getEmprinteWithoutPreviousSignature() {
        // Builds a segment for each positive tax amount, in the 5, 10, 20 order, scaled by 100
        // with the cast dropping any fraction. It then adds the cumul, the current time and the
        // id, while cumulPerpetual is left out. For example, tva5=1.5, tva10=0, tva20=4, cumul=5.5
        // and id "P" give "0550:150|2000:400,550,<time>,P".
        StringBuilder builderEmprinteGrandPeriode =new StringBuilder();
         if(tva5>0){
            builderEmprinteGrandPeriode.append("0550:").append((long)(tva5*100));
         }
         if(tva10>0){
             if(tva5>0){
                 builderEmprinteGrandPeriode.append("|1000:").append((long)(tva10*100));
             }
             else{
                 builderEmprinteGrandPeriode.append("1000:").append((long)(tva10*100));                 
             }           
         }
         if(tva20>0){
             // A separator is needed whenever either earlier segment was written, so the check
             // covers tva10 and tva5 together.
             if(tva10>0 || tva5>0){
                 builderEmprinteGrandPeriode.append("|2000:").append((long)(tva20*100));
             }
             else{
                 builderEmprinteGrandPeriode.append("2000:").append((long)(tva20*100));                 
             }
         }
            // This part is always appended, so when no tax amount is positive the text starts with
            // a comma.
            builderEmprinteGrandPeriode.append(",")
                                       .append((long)(cumul*100))
                                       .append(",")
                                       .append(DataLogicSales.dateSignatureFormat.format(new Date()))
                                       .append(",")
                                       .append(this.id);
         
         return builderEmprinteGrandPeriode.toString();
    }
    @Override
    public String getIdAndTable() {
        return "GRAND_TOTAL_PERIODE identifie par " + getId();
    }

    public String displayTypePeriode() {
        // Switching on a null typePeriode throws a NullPointerException, and any code other than
        // j, m or a gives an empty label.
        switch (typePeriode) {
            case "j":  return "Cloture journali\u00e8re";
            case "m": return "Cloture mensuel";
            case "a": return "Cloture d'exercice";
            default: return "";
        }
    }
    public String displayPeriodeName() {
        switch (typePeriode) {
            // Reads id by character position, so "ABCDEFGH" gives "Le GH-EF-ABCD". An id shorter
            // than 6 characters throws StringIndexOutOfBoundsException for j and m, and one
            // shorter than 4 throws it for a.
            case "j":  return "Le "+id.substring(6)+"-"+id.substring(4,6)+"-"+id.substring(0,4);
            case "m": return "Le mois "+id.substring(4,6)+"-"+id.substring(0,4);
            case "a": return "L'ann\u00e9e "+id.substring(0,4);
            default: return "";
        }
    }    
}

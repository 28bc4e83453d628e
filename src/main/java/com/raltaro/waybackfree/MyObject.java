/*
 * Plain holder for one record's values, with a getter and a setter per field and no checks of its
 * own. MyViewHolder reads it on each bind: the strings go straight into text views, ID is parsed
 * as an integer for the map and dialog calls, PremierJour decides whether the day card shows, and
 * mode, mois and Heure are passed on to the dialog.
 */
package com.raltaro.waybackfree;

public class MyObject {

    private String Jour;
    private String Heure;
    private String Adresse;
    private String Precision;
    private String imageUrl;
    /**
     * Kept as text, but MyViewHolder.bind parses it with Integer.parseInt, so it must hold a
     * decimal integer when bound.
     */
    private String ID;
    private int mode;
    private int mois;
    /**
     * MyViewHolder shows the day card for 1 and hides it for 0.
     */
    private int PremierJour;


    public MyObject( String Jour , String Heure , String Adresse , String Precision, String imageUrl, String ID, int mode, int mois, int PremierJour ) {

        this.Jour = Jour;
        this.Heure = Heure;
        this.Adresse = Adresse;
        this.Precision = Precision;
        this.imageUrl = imageUrl;
        this.ID = ID;
        this.mode = mode;
        this.mois = mois;
        this.PremierJour = PremierJour;

    }

    public String getID() {
        return ID;

    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMois(int mois) {
        this.mois = mois;
    }

    public int getMois() {
        return mois;
    }

    public void setJour(String Jour){
        this.Jour = Jour;
    }

    public String getJour() {
        return Jour;
    }

    public void setHeure(String Heure){
        this.Heure = Heure;
    }

    public String getHeure() {
        return Heure;
    }

    public void setAdresse(String Adresse){
        this.Adresse = Adresse;
    }

    public String getAdresse() {
        return Adresse;
    }


    public void setPrecision(String Precision){
        this.Precision = Precision;
    }

    public String getPrecision() {
        return Precision;
    }
    public void setPremierJour(int PremierJour){
        this.PremierJour = PremierJour;
    }

    public int getPremierJour() {
        return PremierJour;
    }


}

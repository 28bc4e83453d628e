/*
 * Holds one stored stop as a fixed value. The constructor takes every column, there are no
 * setters, and each getter returns its field unchanged, with no checks or conversion.
 */
package com.raltaro.waybackfree;

/**
 * One stop as stored in the POA table; the position is in degrees, the speed in km/h and the
 * precision in metres.
 */
public class MyPoa {

    private int id;
    private String date;
    private String heure;
    private double longitude;
    private double latitude;
    private double vitesse;
    private double precision;
    private String adresse;
    private int fav;
    private int ss;

    /**
     * Longitude comes before latitude, so new MyPoa(1, d, h, 5, 45, 0, 10, "a", 0, 0) stores
     * longitude 5 and latitude 45, with speed 0 and precision 10. Nothing is checked, so swapping
     * the two coordinates goes unnoticed here.
     */
    public MyPoa(int id, String date, String heure, double longitude, double latitude, double vitesse, double precision, String adresse, int fav, int ss) {

        this.id = id;
        this.date = date;
        this.heure = heure;
        this.longitude = longitude;
        this.latitude = latitude;
        this.vitesse = vitesse;
        this.precision = precision;
        this.adresse = adresse;
        this.fav = fav;
        this.ss = ss;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getHeure() {
        return heure;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getVitesse() {
        return vitesse;
    }

    public double getPrecision() {
        return precision;
    }

    public String getAdresse() {
        return adresse;
    }

    public int getFav() {
        return fav;
    }

    public int getSs() {
        return ss;
    }
}

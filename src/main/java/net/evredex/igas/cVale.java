package net.evredex.igas;

/**
 * A voucher read during a dispatch; the server's reply fills NoVale, Vehiculo and Monto.
 */
public class cVale {
    public String Barcode;
    public String NoVale;
    public String Vehiculo;
    /**
     * Starts at 0.0 rather than null, so reading it as a double never fails before a reply fills
     * it.
     */
    public Double Monto = 0.0;
}

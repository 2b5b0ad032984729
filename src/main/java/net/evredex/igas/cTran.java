package net.evredex.igas;

/**
 * One dispatch (a row of trans) as it is saved, posted to the server and printed.
 */
public class cTran {
    public String IdTran;
    public String FechaHora;
    public String IdEstacion;
    public String Despachador;
    public String HHid;
    public String Transaccion;
    public String Vehiculo;
    public String IdOperador;
    public String Operador;
    public String Producto;
    public String Cantidad;
    public String Contador;
    public String Cuota;
    public String Otros1;
    public String Otros8;
    public String Otros9;
    public String SyncId;
    public String RendVh;
    public String RendCat;

    /**
     * The transaction number that receipts show and the server receives: idtran in six digits.
     */
    public String getTran() {
        // IdTran must parse as a long, or this throws. "42" gives "000042"; more than six digits
        // stay whole.
        return String.format("%06d", Long.parseLong(IdTran));
    }
}

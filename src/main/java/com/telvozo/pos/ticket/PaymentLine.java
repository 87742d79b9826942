/*
 * Pairs a payment type label with an amount and an int nombre. Instances are built directly or
 * read from a three-column result through the serializer.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

public class PaymentLine {
    private String m_PaymentType;
    /**
     * A boxed Double, so the constructor and setter both accept null.
     */
    private Double m_PaymentValue;
    private int nombre ;
    public PaymentLine(String m_PaymentType, Double m_PaymentValue,int nombre) {
        this.m_PaymentType = m_PaymentType;
        this.m_PaymentValue = m_PaymentValue;
        this.nombre=nombre;
    }

    public String getM_PaymentType() {
        return m_PaymentType;
    }

    public void setM_PaymentType(String m_PaymentType) {
        this.m_PaymentType = m_PaymentType;
    }

    public Double getM_PaymentValue() {
        return m_PaymentValue;
    }

    public void setM_PaymentValue(Double m_PaymentValue) {
        this.m_PaymentValue = m_PaymentValue;
    }

    public int getNombre() {
        return nombre;
    }

    public void setNombre(int nombre) {
        this.nombre = nombre;
    }

    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            public Object readValues(DataRead dr) throws BasicException {
               // Columns map by position: 1 type, 2 value, 3 nombre. The value read from column 2
               // is stored boxed in the Double field.
               PaymentLine payment = new PaymentLine(dr.getString(1),dr.getDouble(2),dr.getInt(3));
                return payment;
            }
        };
    }
}

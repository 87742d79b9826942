/*
 * Drives a payment terminal over an RXTX serial port using a character-framed protocol. init finds
 * the named serial port, opens it, sets its line parameters and stores the output stream and a
 * character reader, and the send and receive methods then share these. sendAmount(double) runs an
 * ENQ/ACK handshake before sending an STX…ETX frame with an XOR checksum. The two-argument
 * overload writes ENQ and the frame in one go, waits briefly for any reply and closes the port.
 * getTransactionResult reads the terminal's answer in three acknowledged phases and maps its
 * status character to 1 or -1. The streams are only assigned in init, so init must succeed before
 * anything else writes.
 */
package com.telvozo.pos.payment;

import com.telvozo.controllers.popUpPaymentController;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.escpos.ESCPOS;
import com.telvozo.pos.util.NumericUtils;
import com.telvozo.pos.util.StringUtils;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class TPE {

    /**
     * Protocol control characters, kept as Integer and unboxed wherever they are passed to
     * OutputStream.write(int) or String.indexOf(int).
     */
    private final Integer ENQ = 0x05;
    private final Integer ACK = 0x06;
    private final Integer NAK = 0x15;
    private final Integer STX = 0x02;
    private final Integer ETX = 0x03;
    private final Integer EOT = 0x04;

    private String reponse;

    /**
     * Set by init: portList holds the port enumeration, and portId is left at the last port
     * examined because the loop keeps going after a match.
     */
    protected  Enumeration portList;
    protected  CommPortIdentifier portId;
    protected  SerialPort serialPort;
    protected  OutputStream outputStream;
    protected  BufferedReader inputStream;
    private String default_message = "*** Bienvenue ***";
    /**
     * Compared exactly against each RXTX port name; a null or empty value makes init skip
     * enumeration and return -1.
     */
    private String sDisplayPort = null;

    public TPE(String m_Port){

        this.sDisplayPort = m_Port;

    }

    /**
     * Returns 1 when a serial port named sDisplayPort was found and opened, and -1 otherwise.
     * Failures while getting the streams or setting line parameters are only printed and do not
     * change the result. The last three arguments go straight to setSerialPortParams, so they take
     * SerialPort's DATABITS_, STOPBITS_ and PARITY_ constants, as initAndSend does.
     */
    public int init(int baud, int DATABITS, int STOPBITS, int PARITY){

        int resultOperation = 1;
        boolean portFound = false;

        if (this.sDisplayPort != null && !this.sDisplayPort.isEmpty())
            try {
                portList = CommPortIdentifier.getPortIdentifiers();
                System.out.println("________________1");
                while (portList.hasMoreElements())
                {
                    System.out.println("________________2boucle");
                    portId = (CommPortIdentifier) portList.nextElement();
                    System.out.println("________________3boucle");
                    // Only serial-type ports are matched, so a non-serial port with the same name
                    // is skipped.
                    if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
                    {
                        System.out.println("________________4boucle");
                        if (portId.getName().equals(this.sDisplayPort))
                        {
                            System.out.println("________________5boucle");
                            System.out.println("Found port 6"+this.sDisplayPort);                            
                            portFound = true;
                            try
                            {
                                System.out.println("________________7boucle");
                                // Waits up to 2000 ms if another owner holds the port. On failure
                                // the flag is reset and the search moves on, so the method reports
                                // -1.
                                serialPort = (SerialPort) portId.open("appelTPE", 2000);
                                System.out.println("________________8boucle");
                            }

                            catch (Exception e)
                            {
                                portFound = false;
                                System.out.println("Port " + this.sDisplayPort + " is offline now.");
                                continue;
                            }
                            try
                            {
                                outputStream = serialPort.getOutputStream();
                                System.out.println("________________9boucle");
                                // Wrapping the input in a BufferedReader lets later code poll
                                // ready() and read one character at a time.
                                inputStream = new BufferedReader(new InputStreamReader(serialPort.getInputStream()));

                            }

                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                System.out.println("________________10boucle");
                                serialPort.setSerialPortParams(baud,DATABITS, STOPBITS, PARITY);
                            }
                            catch (UnsupportedCommOperationException e) {}
                            try
                            {
                                System.out.println("________________11boucle");
                                serialPort.notifyOnOutputEmpty(true);
                            }
                            catch (Exception e)
                            {
                                System.out.println(e.toString());
                            }

                        }

                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();

            }
        if (!portFound) {
            return -1;
        }
        return resultOperation;
    }

    /**
     * Encodes text as Windows-1252 and widens each signed byte to an Integer, so values range from
     * -128 to 127; for example 'é' (0xE9) becomes -23. If the encoding is unavailable, getBytes
     * throws before the loop and an empty list is returned.
     */
    public List<Integer> append(String text)
    {
        List<Integer> bytes = new ArrayList<>();
        try {

            byte[] bs = text.getBytes("Windows-1252");
            for (int value : bs) {
                bytes.add(value);
            }
        } catch (UnsupportedEncodingException e) {}
        return bytes;
    }

    /**
     * Returns 1 if the terminal ACKs both the session opening and the frame, -1 if the frame is
     * not ACKed, and 0 if the first reply is not ACK or no port is open. After an IOException it
     * returns whatever code had been reached.
     */
    public  int sendAmount(double amount) throws InterruptedException{
         int  resultOperation = 0;
        System.out.println("entree");
        clearVisor();
        String ecr = "02";
        // The amount is sent in cents, padded to eight digits: 12.5 becomes 1250 and then
        // "00001250".
        String mnt = String.format("%08d", (int) Math.round(NumericUtils.round(amount)*100));
        String IND = "1";
        String mrg = "1";
        String typ = "0";
        String dev = "978";
        String priv = "0000000000";

        // With a 2-character prefix, 8-digit amount, three flags, 3-digit code and 10-digit
        // private field, the payload is always 26 ASCII characters.
        String msg = ecr +mnt+IND+mrg+typ+dev+priv;
        int lrc = 0;
        // The LRC is the XOR of every payload byte, followed by ETX. Because all the characters
        // are ASCII digits, the value stays below 128.
        for (int i = 0; i < msg.length(); i++) {
            lrc ^= msg.getBytes()[i];
        }
        lrc ^= ETX;
        // allMessage appends the LRC as decimal text and is only logged; the wire receives the LRC
        // as a single byte.
        String allMessage = msg + lrc ;

        System.out.println("________________W1 :" + allMessage);
         try {
            if (outputStream != null) {                
                System.out.println("________________W2");
                // Opens the session with ENQ, then gives the terminal 500 ms before reading its
                // one-character reply.
                outputStream.write(ENQ);
                System.out.println("________________W3");
                Thread.sleep(500);
                System.out.println("________________W4");
                // BufferedReader.read blocks until a character arrives and returns -1 at end of
                // stream, which counts as a non-ACK reply.
                int reply = inputStream.read();
                if (reply == ACK){
                    System.out.println("TPE: Ouverture de session accept\u00e9e" + reply);
                    System.out.println("________________W6");

                    Thread.sleep(200);

                        outputStream.write(STX);
                        outputStream.write(msg.getBytes());
                        outputStream.write(ETX);
                        // write(int) sends only the low 8 bits of the LRC, as the single checksum
                        // byte after ETX.
                        outputStream.write(lrc);
                        System.out.println("________________W7 "+StringUtils.byte2hex(allMessage.getBytes()));
                        Thread.sleep(500);
                        System.out.println("________________W8");

                        reply = inputStream.read();
                        System.out.println("a" + reply);
                        if (reply == ACK)
                        {
                            Thread.sleep(200);
                            resultOperation= 1;
                            // EOT closes the session only after the terminal has acknowledged the
                            // frame.
                            outputStream.write(EOT);
                            System.out.println("bien recu");
                            outputStream.flush();
                        }
                        else {
                            resultOperation= -1;
                        }
                }
                else {
                    System.out.println("R\u00e9ponse TPE=NAK : "+reply);
                    resultOperation = 0;
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(TPE.class.getName()).log(Level.SEVERE, null, ex);

        }
         return resultOperation ;
    }

    /**
     * Sends ENQ, STX, payload, ETX and LRC in a single write without waiting for an ACK. It then
     * polls for up to five 500 ms rounds and stops at the first round that produces any
     * characters. The received text is never examined, and the port is always closed afterwards
     * unless an IOException occurs first.
     */
    public  void sendAmount(int caisseId , Double amount) throws InterruptedException {

        try
        {
            // %02d pads to at least two digits: 7 becomes "07", while 123 stays "123" and
            // lengthens the frame by one character.
            String sEnvoi = String.format("%02d", caisseId);
            sEnvoi = sEnvoi + String.format("%08d", (int) Math.round(NumericUtils.round(amount)*100));
            sEnvoi = sEnvoi + "1";
            sEnvoi = sEnvoi + "1";
            sEnvoi = sEnvoi + "0";
            sEnvoi = sEnvoi + "978";
            // Here the private field is ten spaces, whereas sendAmount(double) uses ten zeros.
            sEnvoi = sEnvoi + String.format("%-10s","");

            int iChaineLRC = 0;
            int nNBEssai = 5;
            int nTempoMessage = 0;
            String A_STX = String.valueOf((char) STX.intValue());
            String A_ETX = String.valueOf((char) ETX.intValue());
            String A_ENQ = String.valueOf((char) ENQ.intValue());
            String sRetChaine = "";

            for (int j = 0; j < sEnvoi.length(); j++)
            {
                // XORs the char codes; since every character is below 128, the LRC cast to char
                // later encodes as one byte.
                int ucCaratere = sEnvoi.charAt(j);
                iChaineLRC ^= ucCaratere;
            }

            iChaineLRC ^= ETX.intValue();
            outputStream.flush();
            String sEnvoiParam = A_STX;
            sEnvoiParam = sEnvoiParam + sEnvoi;
            sEnvoiParam = sEnvoiParam + A_ETX;
            sEnvoiParam = sEnvoiParam + (char)iChaineLRC;
            outputStream.write((A_ENQ + sEnvoiParam).getBytes());
            // The counter is checked after each drain, so at most five sleeps run (about 2.5 s)
            // even if nothing arrives.
            do
            {
                Thread.sleep(500);
                try {
                    while (inputStream.ready())
                        sRetChaine = sRetChaine + (char) inputStream.read();
                } catch (IOException ex) {
                        Logger.getLogger(TPE.class.getName()).log(Level.SEVERE, null, ex);
                }
                nTempoMessage++;
                if (nNBEssai == nTempoMessage) {
                    break;
                }
                System.out.println("sRetChaine");
            } while (sRetChaine.equals(""));

            System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&");

            outputStream.flush();
            close();
        } catch (IOException ex) {
            Logger.getLogger(TPE.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sends the display-select, clear and home sequences on the same serial stream; does nothing
     * if init never opened the port.
     */
    public   void clearVisor() {
        try
        {
            if (outputStream != null) {
                outputStream.write(ESCPOS.SELECT_DISPLAY);
                outputStream.write(ESCPOS.VISOR_CLEAR);
                outputStream.write(ESCPOS.VISOR_HOME);
                outputStream.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases the reader, the output stream and the port in that order, but only when a port was
     * opened.
     */
    public void close() throws IOException {

        if (serialPort != null){

            inputStream.close();;
            outputStream.close();
            serialPort.close();

        }
    }

    /**
     * Opens the port at 9600 baud, 7 data bits, 1 stop bit and no parity. It sends the amount and
     * closes the port, or shows an error notification if init returned -1. The code returned by
     * sendAmount is not passed back to the caller.
     */
    public void initAndSend(double amount) {

        if (init(9600, SerialPort.DATABITS_7, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE) > 0) {
            try {

                sendAmount(amount);
                close();
            } catch (InterruptedException ex) {
                Logger.getLogger(popUpPaymentController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(TPE.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,"   Erreur de connexion au TPE .", 4000, NPosition.BOTTOM_RIGHT);
        }

    }

    /**
     * Reads three messages in turn: the terminal's ENQ, a data frame and a closing EOT, ACKing the
     * first two. Returns 1 for status '0', and -1 for status '7', a missing phase or any other
     * status.
     */
    public int getTransactionResult() throws InterruptedException, IOException {

        int nbEssaiMax = 5;
        int numberTentative = 0;
        String reponse = "";
        // numberTentative is incremented before the test, so up to six 100 ms polls run (about 600
        // ms) before the phase gives up on an empty response.
        do
        {
            Thread.sleep(100);
            numberTentative++;
             while (this.inputStream.ready())
                reponse =  reponse + (char)this.inputStream.read();
        } while ((numberTentative <= nbEssaiMax) && (reponse.equals("")));

            // indexOf(int) searches for the control character's code anywhere in the received
            // text, so leading noise is tolerated.
            if (reponse.indexOf(ENQ) > -1) {
            this.outputStream.flush();
            this.outputStream.write(ACK);
            numberTentative = 0;
            reponse = "";
            do
            {
                Thread.sleep(100);
                numberTentative++;
               while (this.inputStream.ready())
                reponse = reponse + (char)this.inputStream.read();
            } while ((numberTentative <= nbEssaiMax) && (reponse.equals("")));

            if (reponse.indexOf(STX) > -1) {
                char result;
                // For a frame like STX "01" "0" …, indexOf(STX) is 0 and index 3 holds '0'. If
                // fewer than three characters follow STX, charAt throws
                // StringIndexOutOfBoundsException.
                result = reponse.charAt(reponse.indexOf(STX) + 3); // STX, caisse sur 2 chiffres, puis le statut
                this.outputStream.flush();
                this.outputStream.write(ACK);
                numberTentative = 0;
                reponse = "";
                do
                {
                    Thread.sleep(100);
                    numberTentative++;
                    while (this.inputStream.ready())
                    reponse = reponse + (char)this.inputStream.read();

                } while ((numberTentative <= nbEssaiMax) && (reponse.equals("")));
               // The status only counts once EOT is seen; without it the method falls through to
               // -1.
               if (reponse.indexOf(EOT) > -1) {
                   System.out.println("reponse : "+reponse);
                if(result == '0') return 1;
                else if(result == '7') return -1 ;
              }
            }
        }
        return -1;
    }

}

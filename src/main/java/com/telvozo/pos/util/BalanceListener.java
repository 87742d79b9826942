/*
 * Reads weights from a scale on a serial port and shows them on a JavaFX button. The constructor
 * opens and configures the port and registers this object for data events; serialEvent then parses
 * each line and pushes the value to the button on the FX thread. The thread's run only idles until
 * stopThread clears the running flag, after which it blanks the button and closes the reader and
 * port, so start must have been called for that cleanup to happen.
 */
package com.telvozo.pos.util;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TooManyListenersException;

import javafx.application.Platform;
import javafx.scene.control.Button;

public class BalanceListener extends Thread implements SerialPortEventListener {

    private CommPortIdentifier portId;
    private SerialPort serialPort;
    private BufferedReader fluxLecture;
    /**
     * Volatile because stopThread writes it from another thread while run polls it.
     */
    private volatile boolean running;
    private Button destination;
    /**
     * Last weight shown; it is only written inside Platform.runLater tasks, so it changes on the
     * FX thread.
     */
    private Double weight;
	
   
    public	BalanceListener(String port, Button destination, Double weight) {
    	
        this.destination = destination;
        this.weight = weight;
	    try {
	    	// Each setup step depends on the one before: an unknown port leaves portId null, so
	    	// nothing is opened, serialPort stays null and the rest is skipped; errors are only
	    	// printed.
	    	portId = CommPortIdentifier.getPortIdentifier(port);
        } catch (NoSuchPortException e) {
        	System.out.println(" CommPortIdentifier.getPortIdentifier(port)");
            e.printStackTrace();
        }
	    try {
	    	if(portId!=null)
	    		serialPort = (SerialPort) portId.open("ModeEvenement", 2000);
        } catch (PortInUseException e) {
        	System.out.println(" portId.open(\"ModeEvenement\", 9000)");
            e.printStackTrace();
        }
	    if (serialPort != null) {
	    	try {
            	fluxLecture = new BufferedReader(
                    new InputStreamReader(serialPort.getInputStream()));
            } catch (IOException e) {
            	System.out.println("new BufferedReader(\n                            new InputStreamReader(serialPort.getInputStream()));");
                e.printStackTrace();
            }
	    	try {
            	serialPort.addEventListener(this);
            } catch (TooManyListenersException e) {
            	System.out.println(" serialPort.addEventListener(this);");
                e.printStackTrace();
            }
			// Without this, DATA_AVAILABLE events are not delivered to serialEvent.
			serialPort.notifyOnDataAvailable(true);
	    	try {
                // 9600 baud, 7 data bits, 1 stop bit, even parity; these must match the scale's
                // own settings or the lines read back are garbled.
                serialPort.setSerialPortParams(9600,
                		SerialPort.DATABITS_7,
                		SerialPort.STOPBITS_1,
                		SerialPort.PARITY_EVEN);
            }  catch (UnsupportedCommOperationException e) {
            	System.out.println(" serialPort.setSerialPortParams(\n                    9600,\n                    SerialPort.DATABITS_7,\n                    SerialPort.STOPBITS_1,\n                    SerialPort.PARITY_EVEN);");
                e.printStackTrace();
            }
	        
	    }     
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            try {
                // Sleeps in 3-second steps, so after stopThread it can take up to about 3 s before
                // cleanup runs; an interrupt wakes it early because the exception is swallowed and
                // the flag is rechecked.
                Thread.sleep(3000);
                System.out.println("**************************port ouvert, attente de lecture");
            } catch (InterruptedException e) {

            }
        }
        // The button is a JavaFX node, so it is cleared on the FX thread rather than from this
        // thread.
        Platform.runLater(new Runnable() {
	        public void run() {
	        	destination.setText(""); 
	    		weight=0.0;
	        }
	    });
        
        try {
            if (fluxLecture != null) {
                fluxLecture.close();
            }
        } catch (IOException e) {

        }
        if (serialPort != null) {
            serialPort.close();
        }
    }

    @Override
    public void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
            case SerialPortEvent.BI:
            case SerialPortEvent.OE:
            case SerialPortEvent.FE:
            case SerialPortEvent.PE:
            case SerialPortEvent.CD:
            case SerialPortEvent.CTS:
            case SerialPortEvent.DSR:
            case SerialPortEvent.RI:
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                break;
            case SerialPortEvent.DATA_AVAILABLE:
            	try {
            		System.out.println("_______________event : ");
            	    String poids = fluxLecture.readLine();
            	    // Lines shorter than 10 characters are dropped. The last 10 characters are
            	    // kept and their first 8 trimmed as the number: "    1.250 kg" gives "  1.250
            	    // kg", then "1.250", shown as "1.25 Kg".
            	    if (poids == null || poids.length() < 10) break;
            	    String poidsWithUnit = poids.substring(poids.length()-10);    
            	    String poidsWithoutUnit = poidsWithUnit.substring(0, 8).trim();
            	        
            		Platform.runLater(new Runnable() {
	           	        public void run() {
	           	        	Double d = Double.valueOf(poidsWithoutUnit); 
	           	            destination.setText(d + " Kg");
	           	            weight = d;
	           	        }
	           	    });
            		
                } catch (IOException e) {
					e.printStackTrace();
				}
	            break;
        }
    }

    /**
     * Pour fermer proprement le port serie
     */
    public void stopThread() {
        this.running = false;
    }
    
}

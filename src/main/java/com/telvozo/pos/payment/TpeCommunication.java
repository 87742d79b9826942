/*
 * Opens a serial port as soon as it is constructed and reacts to incoming lines through RXTX
 * events instead of polling. The constructor stores the port name and calls init at 9600 baud, 7
 * data bits, 1 stop bit and no parity. init locates and opens the port, keeps its streams in input
 * and output, and registers this object for data-available events. serialEvent answers each
 * received line, and close detaches the listener before releasing the port.
 */
package com.telvozo.pos.payment;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;

public class TpeCommunication implements SerialPortEventListener{

    private BufferedReader input;
    private OutputStream output;
    private String portName;
    private String sDisplayPort = null; //Display address
    protected  Enumeration portList;
    protected  CommPortIdentifier portId;
    protected  SerialPort serialPort;
    private final Integer ENQ = 0x05;
    private final Integer ACK = 0x06;
    private final Integer NAK = 0x15;
    private final Integer STX = 0x02;
    private final Integer ETX = 0x03;
    private final Integer EOT = 0x04;

    /**
     * Because the port is opened inside the constructor, a missing or busy port leaves serialPort
     * null and nothing is reported to the caller.
     */
    public TpeCommunication(String portName) {

        this.portName = portName;
        this.sDisplayPort = portName;
        init(9600, SerialPort.DATABITS_7, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
    }

    /**
     * Handle an event on the serial port. Read a line, print it and answer "pong" to "ping".
     */
    @Override
    public void serialEvent(SerialPortEvent oEvent) {
        // Data-available is the only notification init enables, so other event types are ignored.
        if (oEvent.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
            try {
                // readLine blocks until a line terminator arrives. At end of stream it returns
                // null, and the resulting NullPointerException is caught and printed below.
                String inputLine = input.readLine();
                System.out.println(inputLine);
                if (inputLine.equals("ping")) {
                    System.out.println("pong");
                    // Sends "pong" without a line terminator, encoded with the platform default
                    // charset.
                    output.write("pong".getBytes());
                } else {
                    System.out.println("no");
                }

            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }


    }

    /**
     * Uses the same port search as TPE.init but returns nothing, and additionally registers this
     * object as the port's event listener.
     */
    public void init(int baud, int DATABITS, int STOPBITS, int PARITY) {
        boolean portFound = false;

        if (this.sDisplayPort != null && !this.sDisplayPort.isEmpty())
            try {
                portList = CommPortIdentifier.getPortIdentifiers();
                System.out.println("________________1");
                while (portList.hasMoreElements()) {
                    System.out.println("________________2boucle");
                    portId = (CommPortIdentifier) portList.nextElement();
                    System.out.println("________________3boucle");
                    if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                        System.out.println("________________4boucle");
                        if (portId.getName().equals(this.sDisplayPort)) {
                            System.out.println("________________5boucle");
                            System.out.println("Found port 6"+this.sDisplayPort);
                            portFound = true;
                            try {
                                System.out.println("________________7boucle");
                                // open waits up to 2000 ms for a port held by another owner, then
                                // the search continues.
                                serialPort = (SerialPort) portId.open("appelTPE", 2000);
                                System.out.println("________________8boucle");
                            }

                            catch (Exception e) {
                                System.out.println("Port " + this.sDisplayPort + " is offline now.");
                                continue;
                            }
                            try {
                                output = serialPort.getOutputStream();
                                System.out.println("________________9boucle");
                                input = new BufferedReader(new InputStreamReader(serialPort.getInputStream()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {

                                System.out.println("________________10boucle");
                                serialPort.setSerialPortParams(baud,DATABITS, STOPBITS, PARITY);
                                } catch (UnsupportedCommOperationException e) {}
                            try {
                                System.out.println("________________11boucle");
                                // Off: with it on, RXTX reports no incoming data from a port without a line status register (USB adapter, pseudo-terminal)
                                serialPort.notifyOnOutputEmpty(false);
                            } catch (Exception e) {
                                System.out.println(e.toString());

                            }
                            // The listener is registered before data-available notification is
                            // switched on; an exception from either call reaches the outer catch
                            // and is only printed.
                            serialPort.addEventListener(this);
                            serialPort.notifyOnDataAvailable(true);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
    }

    /**
     * This should be called when you stop using the port.
     */
    public synchronized void close() {
        // Removing the listener first keeps serialEvent from being called during the close; the
        // input and output streams are not closed here.
        if (serialPort != null) {
            serialPort.removeEventListener();
            serialPort.close();
        }
    }

    /**
     * Accepts a List<Integer> and returns byte[].
     */
    public byte[] getBytes(List<Integer> dataBytes) {
        // Narrows each Integer to its low 8 bits, so 233 and -23 both become -23, and 256 becomes
        // 0. This reverses the widening done by TPE.append.
        byte[] bytes = new byte[dataBytes.size()];

        for (int k = 0; k < bytes.length; k++) {
            bytes[k] = dataBytes.get(k).byteValue();
        }
        return bytes;
    }
}

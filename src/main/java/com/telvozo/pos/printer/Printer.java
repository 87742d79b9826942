/*
 * Sends an ESC/POS ticket to a receipt printer through a named print service, a serial port or a
 * TCP socket, with print() choosing the route from the ActionPrint flags. Each route turns the
 * ticket into bytes, using getTicket().forESCPrinter when present and otherwise
 * getTicket2().bytes. After a successful send, three of the four routes call execute() on the
 * shared Decreaser instance. On failure the routes variously log, write an event to the journal,
 * show a short error notification and pass the Ticket2 bytes to addToQueue with the printer data.
 * A separate helper decodes an InputStream into a UTF-8 String.
 */
package com.telvozo.pos.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.ReportUtils;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.swing.JFrame;

/**
 * Declared abstract and holding only static members, so callers use it through the class name.
 */
public abstract class Printer {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static Bitmap logoBitmap;
    private final static int VENDOR_ID = 0;
    private final static int PRODUCT_ID = 1;

    /**
     * Envoi de l'action d'impression vers l'imprimante USB, série ou réseau (ESC/POS)
     *
     * @param printAction l'action d'impression en cours
     */
    public static void print(ActionPrint printAction) {
        // Both USB helpers let their exceptions propagate to here. A PrintException is recorded in
        // the journal with the printer name and then logged, while an IOException is only logged;
        // neither catch queues the ticket.
        if (printAction.isUsbPrinter()) {
            try {
                // A non-null getTicket() goes through printTicketDrawCash, which runs no checker
                // and queues nothing. Otherwise printUsbTicket sends the Ticket2 bytes.
                if (printAction.getTicket() != null) {
                    printTicketDrawCash(printAction);
                } else {
                    printUsbTicket(printAction);
                }
            } catch (PrintException ex) {
                try {
                    System.out.println("***************************");
                    Journal.writeToJET(new Event(
                            150,
                            "Imprimante indisponible ",
                            "",
                            "identifiant d'imprimante ",
                            new Date().getTime(),
                            printAction.getPrinterName())
                    );

                } catch (IOException ext) {
                    Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ext);
                }
                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {

                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else if (printAction.isSerialPrinter()) {
            // printSerialTicket catches its own failures, so nothing propagates from this call.
            printSerialTicket(printAction);
            System.out.println("++++++++++++++++++++++ serial");
        } else {

            // Any action that is neither USB nor serial is treated as a network printer.
            printESCTicket(printAction);

        }
    }

    /**
     * Opens a TCP connection to the printer IP, streams the ticket bytes and then runs the
     * checker. A failed send, a failed socket close and a missing IP each show an error
     * notification and, when there is a Ticket2, queue its bytes for a later attempt.
     */
    public static void printESCTicket(ActionPrint printAction) {

        // Fetched once and used by all branches below.
        Decreaser checker = Decreaser.getInstance();
        if (printAction.getPrinterIP() != null) {
            Socket socket = null;
            OutputStream os = null;
            try {
                socket = new Socket();
                // Port 9100 is fixed. The 2000 ms timeout bounds how long an unreachable printer
                // blocks the caller; a timeout surfaces as an IOException, which is handled below.
                socket.connect(new InetSocketAddress(printAction.getPrinterIP(), 9100), 2000);
                // Bytes written here are buffered. They are flushed before execute(), so that a
                // failure to send them is handled like any other send failure.
                os = new BufferedOutputStream(socket.getOutputStream());

                if (printAction.getTicket() != null) {
                    // OutputStream.write(int) sends only the low 8 bits of each value, so 27 goes
                    // out as 0x1B and 255 as 0xFF, while 256 would go out as 0x00.
                    for (int byt : printAction.getTicket().forESCPrinter) {
                        os.write(byt);
                    }
                } else {
                    for (int byt : printAction.getTicket2().bytes) {
                        os.write(byt);
                    }
                }
                // execute() runs once every byte has been flushed without an IOException.
                os.flush();
                // A BasicException thrown by execute() lands in the second catch, which notifies
                // and queues Ticket2 just as a send failure does.
                if (checker != null) {
                    System.out.println("cheacker.execute()");
                    checker.execute();
                }

            } catch (IOException e) {
                try {
                    Journal.writeToJET(new Event(
                            150,
                            "Imprimante indisponible ",
                            "",
                            "identifiant d'imprimante - ip",
                            new Date().getTime(),
                            printAction.getPrinterName() + " - " + printAction.getPrinterIP())
                    );
                } catch (IOException ex) {
                    Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
                }
                new NotifyWindow(new JFrame(),
                        NotifyType.ERROR_NOTIFICATION,
                        printAction.getErrMsg(),
                        1500,
                        NPosition.CENTER
                );

                System.out.println("before addToQueue");
                //Ajout dans la queue
                if (printAction.getTicket2() != null && checker != null) {
                    System.out.println("Into addToQueue");
                    // Only Ticket2 bytes are queued. A ticket sent from getTicket() is not kept
                    // when the send fails.
                    checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
                }
            } catch (BasicException ex) {
                new NotifyWindow(new JFrame(),
                        NotifyType.ERROR_NOTIFICATION,
                        printAction.getErrMsg(),
                        1500,
                        NPosition.CENTER
                );
                //Ajout dans la queue
                if (printAction.getTicket2() != null) {
                    checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
                }
                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // Closing a socket's output stream also closes the socket. The socket.close() that
                // follows therefore normally finds it already closed and returns without error.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // A failed close is reported like a failed send: a journal event, a
                        // notification and queueing of Ticket2.
                        try {
                            Journal.writeToJET(new Event(
                                    150,
                                    "Imprimante indisponible ",
                                    "",
                                    "identifiant d'imprimante - ip",
                                    new Date().getTime(),
                                    printAction.getPrinterName() + " - " + printAction.getPrinterIP()
                            ));
                        } catch (IOException ex) {
                            Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        new NotifyWindow(new JFrame(),
                                NotifyType.ERROR_NOTIFICATION,
                                printAction.getErrMsg(),
                                1500,
                                NPosition.CENTER
                        );
                        if (printAction.getTicket2() != null && checker != null) {
                            checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
                        }
                    }
                }
            }
        } else {
            // Without an IP nothing is sent. The event records only the missing address, and the
            // notification adds a note to the error message and appears bottom-left instead of
            // centred.
            try {
                Journal.writeToJET(new Event(
                        150,
                        "Imprimante indisponible ",
                        "",
                        "identifiant d'imprimante - ip",
                        new Date().getTime(),
                        printAction.getPrinterIP()
                )
                );
            } catch (IOException ex) {
                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
            }
            new NotifyWindow(new JFrame(),
                    NotifyType.ERROR_NOTIFICATION,
                    printAction.getErrMsg() + "\n adresse ip non défini ",
                    1500,
                    NPosition.BOTTOM_LEFT
            );
            if (printAction.getTicket2() != null && checker != null) {
                checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
            }
        }
    }

    public static void init(Context context) {
    }

    /**
     * Convertir un inputStream en une String (UTF-8)
     *
     * @param is InputStream
     * @return String contenu de l'inputStream
     */
    public static String getStringFromInputStream(InputStream is) {

        // Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8 character
        // split across two 1024-byte reads still decodes correctly.
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            // read returns -1 only at end of stream. A read error stops the loop and keeps the
            // bytes already gathered. The stream is not closed here, so the caller still owns it.
            while ((length = is.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
        } catch (IOException e1) {

            e1.printStackTrace();
        }

        String finalResult = "";

        try {
            // UTF-8 is a charset that every Java platform must support, so this exception is not
            // expected in practice.
            finalResult = result.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return finalResult;
    }

    /**
     * Ecriture du ticket (byte[]) sur la ligne au format ESC/POS (ESC/POS)
     *
     * @param printAction l'action d'impression en cours
     * @return boolean status
     * @throws PrintException
     * @throws java.io.IOException
     */
    private static boolean printUsbTicket(ActionPrint printAction) throws PrintException, IOException {
        Decreaser checker = Decreaser.getInstance();

        // A null printer name is the only case that returns false; print() does not use the
        // returned value.
        if (printAction.getPrinterName() != null) {

            // Looks up the service by printer name. The job then receives the whole ticket as one
            // document.
            PrintService printservice = ReportUtils.getPrintService(printAction.getPrinterName());

            DocPrintJob job = printservice.createPrintJob();
            byte[] bytes;

            if (printAction.getTicket() != null) {
                List<Integer> dataBytes = printAction.getTicket().forESCPrinter;
                // byteValue keeps the low 8 bits, so an element of 200 becomes the byte -56, which
                // is sent on the wire as 0xC8.
                bytes = new byte[dataBytes.size()];
                for (int k = 0; k < bytes.length; k++) {
                    bytes[k] = dataBytes.get(k).byteValue();
                }
            } else {
                List<Integer> dataBytes = printAction.getTicket2().bytes;
                bytes = new byte[dataBytes.size()];
                for (int k = 0; k < dataBytes.size(); k++) {
                    bytes[k] = dataBytes.get(k).byteValue();
                }
            }
            InputStream is = new ByteArrayInputStream(bytes);

            // AUTOSENSE leaves it to the print service to identify the format of the raw bytes. No
            // attributes are passed to the document or the job.
            DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;

            Doc doc = new SimpleDoc(is, flavor, null);

            // job.print throws PrintException when the service rejects the job. The exception
            // propagates to print(), so the checker below does not run and nothing is queued.
            job.print(doc, null);
            is.close();
            // A failure of execute() is only logged. The ticket has already been handed to the
            // print service, and the method still returns true.
            try {
                if (checker != null) {
                    checker.execute();
                }
            } catch (BasicException ex) {
                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
            }
            return true;

        } else {
            new NotifyWindow(new JFrame(),
                    NotifyType.ERROR_NOTIFICATION,
                    printAction.getErrMsg(),
                    1500,
                    NPosition.BOTTOM_LEFT
            );
            if (printAction.getTicket2() != null && checker != null) {
                checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
            }
            return false;
        }

    }

    /**
     * Scans every port known to the serial library and prints on the serial port whose name equals
     * getPortName(), using 8 data bits, 1 stop bit and no parity. Failures show a notification and
     * queue Ticket2; they do not propagate.
     */
    private static void printSerialTicket(ActionPrint printAction) {
        Decreaser checker = Decreaser.getInstance();

        SerialPort serialPort = null;
        OutputStream outputStream = null;

        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier portId;

        boolean printed = false;

        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL && portId.getName().equals(printAction.getPortName())) {
                System.out.println("+++++++++++++++++++++++++++++++++ printAction.getPortName() : " + printAction.getPortName());

                try {
                    // Defaults to 9600 when the configured rate is null or empty. "19200" yields
                    // 19200, while a non-numeric value makes parseInt throw NumberFormatException,
                    // which the generic catch below handles.
                    int baudRate = 9600;
                    if (printAction.getBaudRate() != null && !printAction.getBaudRate().isEmpty()) {
                        baudRate = Integer.parseInt(printAction.getBaudRate());
                    }

                    // The first argument names the owner of the port. open waits up to 2000 ms for
                    // a port held elsewhere and then throws, which the generic catch handles.
                    serialPort = (SerialPort) portId.open("SimpleWriteApp", 2000);
                    serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                    outputStream = serialPort.getOutputStream();

                    if (printAction.getTicket() != null) {
                        for (int byt : printAction.getTicket().forESCPrinter) {
                            outputStream.write(byt);
                        }
                    } else {
                        for (int byt : printAction.getTicket2().bytes) {
                            outputStream.write(byt);
                        }
                    }
                    // Set only after every byte was written, so the check after the loop can tell
                    // a completed print from a failed or missing one.
                    printed = true;
                    if (checker != null) {
                        checker.execute();
                    }
                } catch (IOException ex) {
                    new NotifyWindow(new JFrame(),
                            NotifyType.ERROR_NOTIFICATION,
                            printAction.getErrMsg(),
                            1500,
                            NPosition.CENTER);
                    //Ajout dans la queue
                    if (printAction.getTicket2() != null && checker != null) {
                        checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
                    }
                    Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    new NotifyWindow(new JFrame(),
                            NotifyType.ERROR_NOTIFICATION,
                            printAction.getErrMsg(),
                            1500,
                            NPosition.CENTER);
                    //Ajout dans la queue
                    if (printAction.getTicket2() != null && checker != null) {
                        checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
                    }
                    Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    // The stream is closed and the port released after each attempt, so the port
                    // can be opened again on the next print.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            new NotifyWindow(new JFrame(),
                                    NotifyType.ERROR_NOTIFICATION,
                                    printAction.getErrMsg(),
                                    1500,
                                    NPosition.CENTER);
                            //Ajout dans la queue
                            if (printAction.getTicket2() != null && checker != null) {
                                checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
                            }
                        }
                    }

                    if (serialPort != null) {

                        serialPort.close();
                    }
                }
            }
        }
        // printed stays false when no serial port has the configured name, or when writing stopped
        // before every byte went out. In either case the Ticket2 bytes are queued here.
        if (!printed && checker != null) {
            if (printAction.getTicket2() != null) {
                checker.addToQueue(printAction.getTicket2().bytes, printAction.getPrinterData());
            }
        }
    }

    /**
     * Uses the same print-service path as printUsbTicket but runs no checker afterwards. A null
     * printer name only shows a notification and queues nothing; a PrintException propagates to
     * print().
     */
    private static void printTicketDrawCash(ActionPrint printAction) throws PrintException, IOException {
        if (printAction.getPrinterName() != null) {
            PrintService printservice = ReportUtils.getPrintService(printAction.getPrinterName());
            DocPrintJob job = printservice.createPrintJob();
            byte[] bytes;
            if (printAction.getTicket() != null) {
                List<Integer> dataBytes = printAction.getTicket().forESCPrinter;
                bytes = new byte[dataBytes.size()];
                for (int k = 0; k < bytes.length; k++) {
                    bytes[k] = dataBytes.get(k).byteValue();
                }
            } else {
                List<Integer> dataBytes = printAction.getTicket2().bytes;
                bytes = new byte[dataBytes.size()];
                for (int k = 0; k < bytes.length; k++) {
                    bytes[k] = dataBytes.get(k).byteValue();
                }
            }
            InputStream is = new ByteArrayInputStream(bytes);
            DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
            Doc doc = new SimpleDoc(is, flavor, null);
            job.print(doc, null);

            is.close();
        } else {
            new NotifyWindow(new JFrame(),
                    NotifyType.ERROR_NOTIFICATION,
                    printAction.getErrMsg(),
                    1500,
                    NPosition.BOTTOM_LEFT
            );
        }
    }
}

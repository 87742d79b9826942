/*
 * Fills a label form template with order values, flattens it into a temporary PDF, then prints the
 * label. With a printer IP, print ignores the PDF and sends a text command stream straight to the
 * printer over a socket; without one, it prints the generated PDF to a print service looked up by
 * name. Print failures are shown in an error notification rather than thrown.
 */
package com.telvozo.pos.util;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;

import java.awt.print.PrinterJob;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.Sides;
import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * 
 * Classe pour la gestion des pdf
 *
 */
public class GenPDF {

	private String labelPdfTemplate = "/pdf/label-template.pdf";
	private String printerNameCourant = "";
	
	
	/**
	 * permet de générer un pdf a partir d'un template
	 * Ce pdf est l'étiquette
	 * @param ip
	 * @param printername
	 * @param type
	 * @param numero
	 * @param product
	 * @param nbrPerTicket
	 * @param options
	 * @param dateCommande
	 * @param etat
	 * @param doCut
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws DocumentException
	 */
	public void generateLabelPdf(String ip, String printername,String type, String numero, String product, String nbrPerTicket,
			String options, String dateCommande, String etat, boolean doCut)
			throws FileNotFoundException, IOException, DocumentException {

		// Always the same temp file name, so each call overwrites the previous label; print later
		// reopens the file from this same path.
		FileOutputStream os = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "generated.pdf"));
		PdfReader pdfReader = new PdfReader(this.labelPdfTemplate);
		PdfStamper pdfStamper = new PdfStamper(pdfReader, os);

		AcroFields acroFields = pdfStamper.getAcroFields();
		Map<String, AcroFields.Item> fields = acroFields.getFields();
		// Lists the template's form fields on the console, which helps check the names set below.
		for (Map.Entry<String, AcroFields.Item> entry : fields.entrySet()) {
			System.out.println("________________"+entry);
		}
		
		
		// These names must match the template's form field names for the values to appear on the
		// label.
		acroFields.setField("type", type);
		acroFields.setField("numero", numero);
		acroFields.setField("product", product);
		acroFields.setField("nbrPerTicket", nbrPerTicket);
		acroFields.setField("options", options);
		acroFields.setField("dateCommande", dateCommande);
		acroFields.setField("etat", etat);

		// Flattening turns the fields into fixed page content; closing the stamper writes the
		// file, which has to happen before print reads it.
		pdfStamper.setFormFlattening(true);
		pdfStamper.close();
		
		System.out.println("printername " + printername);
		print(new File(System.getProperty("java.io.tmpdir"), "generated.pdf"),
				printername, "PDF_A4_300dpi", ip, type, numero, product, nbrPerTicket,
				options, dateCommande, etat, doCut);
	}

	/*
	 * Impression du PDF
	 */
	private void print(File file, String printerName, String formatOut, String ip, String type, String numero,
			String product, String nbrPerTicket, String options, String dateCommande, String etat, boolean doCut) {

		System.out.println("ip : {{{{{{{{{{{{{{{{{{{{{" + ip);
		try {
			// A non-null ip selects the network path; the generated PDF file is then not used.
			if (ip != null) {
				StringBuilder sb = new StringBuilder("");
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++" + options);

				// Fixed layout lines of the command stream; each text line after them puts one
				// value between apostrophes.
				sb.append("BD25,15,810,312,B,3\n");
				sb.append("BD25,15,200,63,B,120\n");
				sb.append("BD200,15,610,63,B,3\n");
				sb.append("BD610,15,810,63,B,3\n");
				sb.append("BD25,250,570,312,B,3\n");
				sb.append("BD570,250,810,312,B,3\n");

				// Un texte est entre apostrophes : une apostrophe du texte part en apostrophe typographique.
				sb.append("T35,20,7,1,1,0,0,R,B,'");
				sb.append(numero).append("'\n");
				sb.append("T210,20,3,1,1,0,0,N,N,'");
				sb.append(type).append("'\n");
				sb.append("T620,20,3,1,1,0,0,N,B,'");
				sb.append(nbrPerTicket).append("'\n");
				sb.append("T40,260,2,1,1,0,0,N,B,'");
				sb.append(dateCommande).append("'\n");
				sb.append("T580,260,3,1,1,0,0,N,B,'");
				// Only etat, product and options get apostrophes swapped for U+2019; numero, type,
				// nbrPerTicket and dateCommande are appended as given.
				sb.append(etat.replace('\'', '\u2019')).append("'\n");
				sb.append("T35,80,4,1,1,0,0,N,B,'");
				sb.append(product.replace('\'', '\u2019')).append("'\n");
				sb.append("T35,130,2,1,1,0,0,N,B,'");
				sb.append(options.replace('\'', '\u2019')).append("'\n");

					// Example: a different printer name with doCut true but AppLocal.autoCutter
					// false gives "CUTn"; with the same name no cut line is written at all.
					if (!this.printerNameCourant.equals(printerName)) {
						if (doCut && AppLocal.autoCutter)
							sb.append("CUTy\n");
						else
							sb.append("CUTn\n");
					}
				sb.append("P1\n");

				// Il faut retransformer la chaine de caractere en une séquence d'octet

				List<Integer> bytes = new ArrayList<Integer>();

				byte[] newBytes;
				try {
					// In Windows-1252 the typographic apostrophe is a single byte. If the charset
					// is missing, the exception is swallowed and the list stays empty, so the
					// connection sends nothing.
					newBytes = sb.toString().getBytes("Windows-1252");
					for (byte b : newBytes) {
						// Negative bytes become negative ints here, but write keeps only the low 8
						// bits, so each byte goes out unchanged.
						bytes.add(Integer.valueOf(b));
					}
				} catch (UnsupportedEncodingException e) {
				}

				Socket socket = new Socket();
				System.out.println("connectionLAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
				// Connect gives up after 3000 ms; a failure is caught by the outer handler, which
				// shows the error window.
				socket.connect(new InetSocketAddress(ip, 9100), 3000);
				System.out.println("connectionLAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");

				DataOutputStream os = new DataOutputStream(socket.getOutputStream());
				for (Integer aByte : bytes) {
					os.write(aByte);
				}
				// Closing the stream also ends the socket's output before the socket itself is
				// closed.
				os.close();
				socket.close();
				System.out.println("fin");

			} else {
				
				FileInputStream fin = new FileInputStream(file);
				DocFlavor myFormat = DocFlavor.INPUT_STREAM.AUTOSENSE;
				new SimpleDoc(fin, myFormat, null);
				fin.close(); // ce document n'est pas imprimé, le PDF l'est plus bas
				PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
				aset.add(new Copies(1)); // 1 seul exemplaire
				aset.add(Sides.ONE_SIDED); // recto ou recto-verso
				// Requests 40 dots per centimetre in both directions.
				aset.add(new PrinterResolution(40, 40, PrinterResolution.DPCM));

				PrintService printService;
				System.out.println("usb printer");
				// A null service means no printer of that name was found, which leads to the cable
				// message below.
				printService = PrinterUtils.getPrinter(printerName);
				System.out.println("service"+ printService);
				if (printService != null) {

					// try-with-resources closes the document even when printing throws.
					try (PDDocument document = PDDocument.load(file)) {
						// On charge puis on imprime le PDF

						DocPrintJob job = printService.createPrintJob();

						PrinterJob pjob = PrinterJob.getPrinterJob();
						// The AWT job is bound to the found service, and PDFPageable supplies the
						// PDF's pages for printing with the attribute set.
						pjob.setPrintService(job.getPrintService());
						pjob.setJobName(file.getName());
						pjob.setPageable(new PDFPageable(document));
						pjob.print(aset);

						
						document.close();
						fin.close();

					} catch (Exception pe) {
						new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
								"L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
						pe.printStackTrace();
					}
				} else {
					new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
							"L'impression de l'etiquette a échoué.\nIl se peut que le cable de l'imprimante est débranché.",
							1500, NPosition.CENTER);
				}
			}
		} catch (Exception e) {
			System.out.println(" it is not printed ererererUIUIUIUIUI");
			new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
					"L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
		}
	}
	
}

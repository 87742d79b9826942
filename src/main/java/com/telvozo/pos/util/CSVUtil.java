package com.telvozo.pos.util;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.ticket.GrandTotalTicket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Classe permettant de faciliter l'ecriture dans un fichier CSV.
 * 
 */
public class CSVUtil
{

    private static void writeLineToCSVFile(File file, List lignes, boolean append) throws IOException
    {
        List<String> l = new ArrayList<String>();
        for (Object ligne : lignes)
        {
            l.add(ligne.toString());
        }

        FileUtils.writeLines(file, l, append);
    }

    /**
     * Cette methode permet d'ecrire le contenu de l'objet List dans le fichier
     * 
     * @param file
     * @param lignes
     * @throws IOException
     */
    public static void writeStringsToCSVFile(File file, List lignes, boolean append) throws IOException
    {
        writeLineToCSVFile(file, lignes, append);
    }

    /**
     * Cette methode permet d'ecrire le contenu de l'objet List dans le fichier
     * file a la fin de file les nouvelles donnees de lignes seront ajoutees au
     * nouveau sinon on les cree.
     * 
     * @param file
     * @param lignes
     * @throws IOException
     */
    public static void writeStringsToCSVFile(File file, List lignes) throws IOException
    {
        writeLineToCSVFile(file, lignes, true);
    }

    /**
     * Cette methode permet d'ecrire le contenu de l'objet List dans le fichier
     * file avec une entete. Cette methode cree en mode ecriture le fichier
     * 
     * @param file
     * @param lignes
     * @param entete
     * @throws IOException
     */
    public static void writeStringsToCSVFile(File file, List lignes, String entete) throws IOException
    {
        List<String> l = new ArrayList<String>();
        l.add(entete);
        for (Object ligne : lignes)
        {
            l.add(ligne.toString());
        }

        FileUtils.writeLines(file, l);
    }

    @SuppressWarnings("unchecked")
    public static void writeSignedStringsToCSVFile(File file, List<GrandTotalTicket> lignes, String entete, String idUser) throws IOException
    {
        List<String> l = new ArrayList<String>();
        l.add(entete);
        int index = 0;
        if (lignes.size() > 0)
        {
            GrandTotalTicket previousSigned = lignes.get(0);
            String emprinte = "";
            for (GrandTotalTicket ligne : lignes)
            {
                l.add(ligne.toString());
                if (index != 0)
                {

                    emprinte = ligne.getEmprinteWithoutPreviousSignature() + ",O," + previousSigned.getSignature();
                    System.out.println("emprinte_+_+_+" + emprinte);
                    if (!DataLogicSales.signer(emprinte).equals(ligne.getSignature()))
                    {
                        Journal.writeToJET(new Event(90, "Détection d’un défaut d’intégrité", idUser, "Table contenant le défaut", new Date().getTime(), ligne.getIdAndTable()));
                    }
                }
                index++;
                previousSigned = ligne;
            }
        }

        FileUtils.writeLines(file, l);
    }
}

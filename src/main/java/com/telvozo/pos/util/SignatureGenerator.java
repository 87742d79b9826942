/*
 * Signs text by hashing it with SHA-512 and encrypting the hex digest with an RSA private key,
 * then returns the result as URL-safe Base64. getGenerator lazily creates one shared instance,
 * which builds the key text by joining myVar with values from AppLocal and StartPOS. encrypt
 * parses that text as a PKCS#8 key on every call. decryptToTest reverses the process with the
 * public key in AppVarUtils.pubkey and returns the hex digest. A signature can therefore be
 * checked by comparing that result with getHashCodeFromString of the same text.
 */
package com.telvozo.pos.util;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.StartPOS;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SignatureGenerator {
    /**
     * Base64 text of the PKCS#8 private key; it is read with the MIME decoder, which ignores line
     * breaks.
     */
    private String privateKey = null;

    private SignatureGenerator(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Field initializers run before this body, so myVar already holds its value here even though
     * it is declared further down.
     */
    private SignatureGenerator() throws IOException {
        StringBuilder builder = new StringBuilder();

        // the private key is assembled from three parts
        builder.append(myVar);
        builder.append(AppLocal.pathon);
        builder.append(StartPOS.pathto);
        privateKey = builder.toString();
    }

    private static SignatureGenerator INSTANCE = null;

    /**
     * The first call creates the instance, and every later call returns that same one.
     */
    public static SignatureGenerator getGenerator() throws IOException {
        if (INSTANCE == null) INSTANCE = new SignatureGenerator();
        return INSTANCE;
    }

    public String encrypt(String plain) throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
        PrivateKey privateKeyObject = KeyFactory
                .getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(this.privateKey)));
        // Plain "RSA" takes the provider's default mode and padding, which for the standard JDK
        // provider is ECB with PKCS#1 v1.5 padding.
        Cipher cipher = Cipher.getInstance("RSA");
        // encrypt the hash of the plain text using the private key
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyObject);
        // The input is the 128-character hex digest as UTF-8 bytes; with 11 bytes of PKCS#1
        // padding it needs a key longer than 1112 bits to fit one block.
        String encryptedText = Base64.getUrlEncoder().encodeToString(cipher.doFinal(getHashCodeFromString(plain).getBytes("UTF-8")));
        return encryptedText;
    }

    public String decryptToTest(String encryptedText) throws FileNotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
        PublicKey publicKey = KeyFactory
                .getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(AppVarUtils.pubkey)));
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // Uses the URL-safe decoder to match encrypt; new String decodes the bytes with the
        // platform default charset.
        String claire = new String(cipher.doFinal(Base64.getUrlDecoder().decode(encryptedText.getBytes())));
        return claire;
    }

    public String getHashCodeFromString(String input)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        // getBytes takes no charset here, so the digest follows the platform default encoding.
        md.update(input.getBytes());
        byte[] byteData = md.digest();
        // Convert the byte[] into hex format
        StringBuilder hashCodeBuffer = new StringBuilder();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 guarantees three hex digits, and substring(1) drops the leading 1 to
            // keep zero padding: byte 0x0a becomes 0x10a, then "10a", then "0a".
            hashCodeBuffer.append(
                    Integer.toString((byteData[i] & 0xff) + 0x100, 16)
                            .substring(1));
        }
        return hashCodeBuffer.toString();
    }

    private String myVar = "PRIVATE_KEY_PART_PLACEHOLDER";
}

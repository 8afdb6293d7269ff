/*
 * Builds and reads a BER-encoded ASN.1 SEQUENCE holding an invoice count followed by a SET OF
 * TaxInvoiceData. encoding builds a fresh package that holds fileCnt copies of one invoice/rvalue
 * pair and returns its BER bytes. decoding reads BER bytes from a fixed file, rebuilds a package
 * and writes the invoice bytes of each element to its own numbered XML file. The decoding loop
 * runs as many times as the decoded count and reads one set element per pass.
 */
package com.fendetra.crypto.tax;

import com.chaosinmotion.asn1.BerInputStream;
import com.chaosinmotion.asn1.BerOctetString;
import com.chaosinmotion.asn1.BerOutputStream;
import com.chaosinmotion.asn1.BerSequence;
import com.turkcelltech.jac.Sequence;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TaxInvoicePackage extends Sequence
{
   /**
    * setUpElements fixes the field order: count first, then taxInvoiceSet.
    */
   public InvoiceCount 		    count              			= new InvoiceCount("count");
   public TaxInvoiceSet        	taxInvoiceSet       		= new TaxInvoiceSet("taxInvoiceSet");

   public TaxInvoicePackage()
   {
      super();
      setUpElements();
   }

   public TaxInvoicePackage(String name)
   {
      super(name);
      setUpElements();
   }

      
   /**
    * Adds count before taxInvoiceSet, which sets the SEQUENCE order used by both encode and
    * decode.
    */
   protected void setUpElements()
   {
      super.addElement(count);
      super.addElement(taxInvoiceSet);
   }
   
   /**
    * Ignores this object's fields and builds a new package. For example, fileCnt 3 yields count 3
    * and three TaxInvoiceData elements carrying the same taxInvoice and rValue arrays. With
    * fileCnt 0 or less the set stays empty, while count still holds fileCnt.
    */
   public byte[] encoding(byte[] taxInvoice, byte[] rValue, int fileCnt) throws Exception
   {      
	   TaxInvoicePackage encTaxInvoicePackage = new TaxInvoicePackage();
	   
	   encTaxInvoicePackage.count.setValue(fileCnt);
	   
	   for(int i=0; i<fileCnt; i++)
	   {
		   // Creates a new TaxInvoiceData on each pass, and each one prints its contents when
		   // built.
		   TaxInvoiceData taxInvoiceData = new TaxInvoiceData(taxInvoice,rValue);
		   encTaxInvoicePackage.taxInvoiceSet.addElement(taxInvoiceData);
	   }

	   System.out.println("\n[\ufffd\ufffd\ufffd\u06b5\ufffd\ufffd TaxInvoicePackage] : \n" + encTaxInvoicePackage +"\n");
	   
	   ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	   // The BER bytes go straight to the in-memory buffer, which is returned once encode
	   // finishes.
	   BerOutputStream out = new BerOutputStream(outStream, 2);

	   encTaxInvoicePackage.encode(out);
	   
	   return outStream.toByteArray();
   }
   
   /**
    * Reads C:/pack.asn fully into memory, decodes it into a new package and writes one XML file
    * per counted element. This instance is not changed.
    */
   public void decoding() throws Exception
   {
	   FileInputStream fis = new FileInputStream("C:/pack.asn");
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       
       int len;
       byte[] buff = new byte[1024];
       
       // Copies the file in 1024-byte chunks until read returns -1 at end of file.
       while ((len = fis.read(buff)) != -1) 
       {
           bos.write(buff, 0, len);
       }

       fis.close();
       bos.close();

       ByteArrayInputStream reader = new ByteArrayInputStream(bos.toByteArray());
       BerInputStream berInputStream = new BerInputStream(reader);

       TaxInvoicePackage decTaxInvoicePackage = new TaxInvoicePackage();
       System.out.println("[\ufffd\ufffd\ufffd\ufffd\u00fc\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd berInputStream] : " + berInputStream +"\n");
       // Decode fills count and taxInvoiceSet in the order set by setUpElements.
       decTaxInvoicePackage.decode(berInputStream);

       System.out.println("[\ufffd\ufffd\ufffd\u06b5\ufffd\ufffd TaxInvoicePackage] : \n"+ decTaxInvoicePackage +"\n");
       
       decTaxInvoicePackage.getList();
       // The count is narrowed to int and sets how many set elements the loop below reads.
       int fileCnt = (int) decTaxInvoicePackage.count.getValue();   
       
       System.out.println("\n[Decoding\ufffd\ufffd TaxInvoice \ufffd\ufffd \ufffd\ufffd ] : "+fileCnt);
       
       for(int i=0; i<fileCnt; i++)
       {
    	   // The file name joins "0" with i+1, so i=0 gives _01.xml and i=9 gives _010.xml.
    	   // FileOutputStream replaces any existing file of that name.
    	   DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream("C:/new_TaxInvoice_Sample_0"+(i+1)+".xml")));
	       // Decoded set elements are read back as BerSequence objects, not as TaxInvoiceData.
	       BerSequence berSeqSet = (BerSequence) decTaxInvoicePackage.taxInvoiceSet.get(i);
	       // Index 1 is taxInvoice because TaxInvoiceData.setUpElements adds rvalue first.
	       BerOctetString berOctetStr = (BerOctetString) berSeqSet.get(1);
       
	       System.out.println("[TaxInvoiceSet\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd taxInvoice("+ i +")] : \n" + berOctetStr );
	       
	       InputStream input = new DataInputStream(
	    		   				new ByteArrayInputStream(berOctetStr.getValue()));
	       
	       byte[] buffer = new byte[1024];
	       int numBytes = 0;
	       
	       // Copies the octet-string bytes to the file in 1024-byte chunks.
	       while (-1 != (numBytes = input.read(buffer))) 
	       {
	    	   dos.write(buffer, 0, numBytes);
	       }
	       dos.flush();
	       dos.close();
       }
   }
   
   /**
    * Prints each byte as a signed decimal, so 0xFF appears as -1.
    */
   public void printArray(byte[] arry)
   {
	   System.out.println("to byte array is : ");
		for(int i=0; i<arry.length;i++)
		{
			System.out.print(arry[i]+ " ");
		}
		System.out.println();
   }
}

/*
 * ASN.1 SEQUENCE that pairs an rvalue octet string with invoice bytes. Every constructor ends with
 * setUpElements, which registers the two fields in a fixed order.
 */
package com.fendetra.crypto.tax;

import com.turkcelltech.jac.Sequence;

public class TaxInvoiceData extends Sequence
{
   public SignerRvalue       	rvalue          = new SignerRvalue("rvalue");
   public TaxInvoice         	taxInvoice      = new TaxInvoice("taxInvoice");

   public TaxInvoiceData()
   {
      super();
      setUpElements();
   }

   public TaxInvoiceData(String name)
   {
      super(name);
      setUpElements();
   }

   /**
    * Uses the unnamed super constructor, fills both octet strings and prints them, then registers
    * them.
    */
   public TaxInvoiceData(byte[] inTaxInvoice, byte[] inRvalue)
   {
	  taxInvoice.setValue(inTaxInvoice);
	  rvalue.setValue(inRvalue);
	  System.out.println("[taxInvoice] : "+ taxInvoice +"         [rValue] : "+ rvalue);
      setUpElements();
   }

   /**
    * Adds rvalue before taxInvoice, so taxInvoice sits at index 1; TaxInvoicePackage.decoding
    * reads it by that index.
    */
   protected void setUpElements()
   {
      super.addElement(rvalue);
      super.addElement(taxInvoice);
   }
}

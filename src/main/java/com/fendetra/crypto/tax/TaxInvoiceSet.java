/*
 * ASN.1 SET OF whose elements are declared by the TaxInvoiceData instance each constructor hands
 * to SetOf.
 */
package com.fendetra.crypto.tax;

import com.turkcelltech.jac.SetOf;

public class TaxInvoiceSet extends SetOf
{
   public TaxInvoiceSet()
   {
      super(new TaxInvoiceData("TaxInvoiceData"));
   } 

   public TaxInvoiceSet(String name)
   {
      super(name, new TaxInvoiceData("TaxInvoiceData"));
   }
}

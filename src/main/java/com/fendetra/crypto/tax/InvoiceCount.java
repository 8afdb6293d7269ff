/*
 * ASN.1 INTEGER that holds the invoice count of a TaxInvoicePackage. Each constructor can set a
 * field name, a value or both.
 */
package com.fendetra.crypto.tax;

import com.turkcelltech.jac.ASN1Integer;

public class InvoiceCount extends ASN1Integer
{
    public InvoiceCount()
    {
        ;
    }

    public InvoiceCount(String s)
    {
        setName(s);
    }
    
    public InvoiceCount(long l)
    {
    	setValue(l);
    }
    
    public InvoiceCount(String s, long l)
    {
    	setValue(l);
        setName(s);
    }   
}

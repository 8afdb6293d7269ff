/*
 * ASN.1 OCTET STRING for the invoice bytes carried in each TaxInvoiceData. Every constructor only
 * forwards its name and/or bytes to OctetString.
 */
package com.fendetra.crypto.tax;

import com.turkcelltech.jac.OctetString;

public class TaxInvoice extends OctetString
{
    public TaxInvoice()
    {
        super();
    }

    public TaxInvoice(String name)
    {
        super(name);
    }

    public TaxInvoice(byte[] ba)
    {
        super(ba);
    }

    public TaxInvoice(String name, byte[] ba)
    {
        super(name, ba);
    }
}

/*
 * ASN.1 OCTET STRING for the rvalue bytes carried in each TaxInvoiceData. Every constructor only
 * forwards its name and/or bytes to OctetString.
 */
package com.fendetra.crypto.tax;

import com.turkcelltech.jac.OctetString;

public class SignerRvalue extends OctetString
{
    public SignerRvalue()
    {
        super();
    }

    public SignerRvalue(String name)
    {
        super(name);
    }

    public SignerRvalue(byte[] ba)
    {
        super(ba);
    }

    public SignerRvalue(String name, byte[] ba)
    {
        super(name, ba);
    }
}

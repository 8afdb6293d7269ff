/*
 * Subclass of DefinedContactEntity adding no fields or methods of its own.
 */
package com.fendetra.util;

public class SecondaryDefinedContact extends DefinedContactEntity 
{
	private static final long serialVersionUID = 2129567522865907532L;
}

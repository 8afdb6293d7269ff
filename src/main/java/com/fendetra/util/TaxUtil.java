/*
 * Signs and verifies tax-invoice XML and the WS-Security SOAP messages that carry it, and packs
 * several signed documents with their R values into one BER-encoded package. Configuration comes
 * from Properties through setProperties. The signing methods read signCert.der and signPri.key
 * from send_cert_path and leave the key bytes in sPrifilebuf, which getRandom and packaging read
 * afterwards. A SOAP message is built by makeSoapDataArray and signed by signedSOAP, or built and
 * signed in one step by makeSoapData. An invoice is signed in place by signXML, or in two steps
 * with makeSignature, an external signature, then addSignature. Failures from the native crypto
 * classes are stored in error_code and error_msg and reported as a null or false result.
 */
package com.fendetra.util;

import com.chaosinmotion.asn1.BerOutputStream;
import com.fendetra.crypto.tax.TaxInvoiceData;
import com.fendetra.crypto.tax.TaxInvoicePackage;
import com.sun.xml.messaging.saaj.util.ByteInputStream;

import fendetra.Base64;
import fendetra.Certificate;
import fendetra.Encrypt;
import fendetra.Hash;
import fendetra.PrivateKey;
import fendetra.Signer;
import fendetra.Verifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.SignatureAlgorithm;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.transforms.params.XPathContainer;
import org.apache.xml.security.utils.IgnoreAllErrorHandler;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one configuration plus mutable state: the loaded key bytes, the last signature value, the
 * last extracted certificate, the error fields and the list scratch fields. Calls on one instance
 * therefore depend on each other and on their order.
 */
public class TaxUtil {
	
	// 업무에 따라 수정이 필요한 파라메터들 : 모두 xml 설정파일에 설정이 됨 
	private int count = 0;
	/**
	 * Set from the size of the list given to the first constructor; this class only reads it back
	 * through getMAX_CNT.
	 */
	private int MAX_CNT = 0;
	/**
	 * Filled by signedSOAP, makeSoapData and sign, each of which rereads signPri.key. It stays
	 * null until one of them has run, and getRandom needs it loaded.
	 */
	private byte[] sPrifilebuf ;                               // 개인키
	private int sNPrilen = 0;
	/**
	 * Used as a plain string prefix, so "signCert.der" or "signPri.key" is appended directly; the
	 * configured value must end with a path separator.
	 */
	private String send_cert_path;
	private String sendCertPassword;
	private String recv_cert_path;
	private ArrayList  originXmlArrayList;
	private String license;
	/**
	 * Base64 text of the last signature made by sign(); getSignedData returns it. sign() resets it
	 * to null before each attempt.
	 */
	private String SignedData;
	
	/**
	 * XPath expression used as the signing transform in signXML and makeSignature, and written as
	 * the text of the ds:XPath element so that verifyXML can read it back.
	 */
	private String xpath_query;
	/**
	 * Passed to Certificate.ValidateCert in verify, verify2 and verifySoap together with a
	 * validation option.
	 */
	private String policy_oid;
	/**
	 * Content-ID named in the second ds:Reference as "cid:" plus this value. setSendSOAPData reads
	 * the same property into ReferenceID, which becomes the attachment's Content-ID.
	 */
	private String reference_cid;
	/**
	 * Default validation option for ValidateCert, used by verifyXML(Document) and verifySoap; the
	 * two-argument verifyXML passes its own value instead.
	 */
	private int verify_option;
			
	// 에러 정보
	private int error_code = 0;
	/**
	 * error_code and error_msg keep the last failure recorded by encData, the signing methods,
	 * verify, verify2 or verifyXML(Document,int). Nothing here clears them on success, so they can
	 * describe an earlier call.
	 */
	private String error_msg = "";
	
	/**
	 * Bound to the kec prefix for XPath evaluation in getXPathResult, and removed from serialized
	 * documents by getStringDocument(Document). It is a different URI from kecXMLNS, which the
	 * SOAP headers use.
	 */
	private final String kecNameSpace = "urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0";

	
	/**
	 * Operation codes compared with equals against SOAPData values to choose the header fields,
	 * the body and the wsa:Action.
	 */
	public final String OperationTypeSubmit = "01";
	public final String OperationTypeRecvAck = "02";
	public final String OperationTypeRequest = "03";
	
	public final String TaxInvocieXMLVersion = "3.0";
	
	/**
	 * Message direction codes; together with the operation code they select one of six actions in
	 * setSendSOAPData.
	 */
	public final String MessageTypeRequest = "01";
	public final String MessageTypeResponse = "02";
	
	private final String kec_url = "http://www.kec.or.kr/standard/Tax/";
	
	// Required 업무별 Action URL
	public final String TaxInvoiceSubmit = kec_url + "TaxInvoiceSubmit";
	/**
	 * Each action URL is kec_url followed by the action name.
	 */
	public final String TaxInvoiceRecvAck =  kec_url + "TaxInvoiceRecvAck";
	public final String ResultsSubmit = kec_url + "ResultsSubmit";
	public final String ResultsRecvAck = kec_url + "ResultsRecvAck";
	public final String ResultsReqSubmit = kec_url + "ResultsReqSubmit";
	public final String ResultsReqRecvAck = kec_url + "ResultsReqRecvAck";
	
	// Optional XMLNS
	private final String wsaXMLNS  = "http://www.w3.org/2005/08/addressing";
	/**
	 * Namespace for the kec prefix in the SOAP envelope, equal to kec_url.
	 */
	private final String kecXMLNS = kec_url;
	private final String dsXMLNS =  "http://www.w3.org/2000/09/xmldsig#";
	private final String wsseXMLNS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private final String wsuXMLNS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	private final String xsdXMLNS = "http://www.w3.org/2001/XMLSchema";
	private final String xsiXMLNS = "http://www.w3.org/2001/XMLSchema-instance";
	private final String SOAPXMLNS = "http://schemas.xmlsoap.org/soap/envelope/";
	/**
	 * Written as the CanonicalizationMethod algorithm by makeSoapData only. The canonicalization
	 * actually run there is the Canonicalizer instance, not this string.
	 */
	private final String canonical = "http://www.w3.org/TR/xml-c14n";
	
	
	/**
	 * The certificate from the last successful ExtractCertInfo in verify, verify2 or verifySoap;
	 * it stays null until one of them succeeds.
	 */
	private Certificate CCertificate = null;
	/**
	 * Result list shared by getResultValueByDocument and XmlToString. getResultValueByDocument
	 * replaces it on each call, so a list returned earlier is not changed by later calls.
	 */
	private ArrayList arrayList = null; 
	private String[] resultArrayStr = null;
	
	/**
	 * 해시 알고리즘
	 * SHA-1 = 2
	 * SHA-256 = 3
	 */
	private final int HS_ALGID_SHA1 = 2;
	private final int HS_ALGID_SHA256 = 3;
	
	/**
	 * 전자세금계산서 변환함수 생성자
	 */
	public TaxUtil(ArrayList originXmlArrayList, Properties prop) throws Exception
	{
		// Initializes the Apache XML Security library before any of its Canonicalizer, Transforms
		// or XMLSignature classes are used.
		Init.init();
		this.originXmlArrayList  = originXmlArrayList;
		// The list must be non-null here, because size() is called on it.
		this.MAX_CNT = originXmlArrayList.size();
		
		setProperties(prop);
	}
	
	public TaxUtil(Properties prop) throws Exception
	{
		// Same initialization as the other constructor. originXmlArrayList stays null and MAX_CNT
		// stays 0 until set through their setters.
		Init.init();
		setProperties(prop);
	}
	
	/**
	 * 프로퍼티 설정
	 * @param prop properties 파라메터
	 * @throws Exception
	 */
	private void setProperties(Properties prop) throws Exception
	{
		// 업무에 따라 설정해야되는 변수등
		this.xpath_query  = krStr(prop.getProperty("xpath_query", "").trim());
		// Each property is trimmed and passed through krStr, which returns its input unchanged. A
		// missing key becomes the empty string.
		this.policy_oid = krStr(prop.getProperty("policy_oid","").trim());    
		this.send_cert_path =  krStr(prop.getProperty("send_cert_path","").trim()); 
		this.sendCertPassword  = krStr(prop.getProperty("send_cert_password","").trim());   
		this.reference_cid = krStr(prop.getProperty("reference_cid","").trim());
		this.recv_cert_path = krStr(prop.getProperty("recv_cert_path","").trim());    
		this.license =  krStr(prop.getProperty("license", "").trim());
		// verify_option has no usable default: an absent or non-numeric value makes
		// Integer.parseInt throw, and construction fails.
		this.verify_option = Integer.parseInt(krStr(prop.getProperty("verify_option", "").trim()));
	}
	
	/***
	 * 왼쪽으로 문자열의 길이 만큼 문자열을 채워주기 
	 * @param name 원본 문자열
	 * @param padchar 왼쪽에 채워줄 문자열
	 * @param padleng 채워줄 문자열의 전체길이 
	 * @return
	 */
	public static String formatLPadding(String name, String padchar, int padleng) {
		int i;
		String lpaddingStr="";
		
		// When name is too long, only its first character is dropped, so a name two or more
		// characters longer than padleng is still returned longer than padleng.
		if(name.length() > padleng) {
			name = name.substring(1);
		}
		
		// One padchar is added per missing position, e.g. ("7", "0", 3) adds two zeros and gives
		// "007". A multi-character padchar is repeated whole each time.
		for(i = name.length(); i < padleng; i++) {
			lpaddingStr = lpaddingStr + padchar;
		}
		lpaddingStr = lpaddingStr + name;
		
		return lpaddingStr;
	}
	
	/***
	 * 전자봉투화
	 * @param byteTaxInvoicePack 원본데이터 
	 * @return 전자봉투화 데이터
	 * @throws Exception
	 */
	public byte[] encData(byte[] byteTaxInvoicePack) throws Exception {
		// The key-management certificate is read from recv_cert_path joined with "kmCert.der", so
		// that path also needs a trailing separator.
		byte[] rCertfilebuf = readFile(this.recv_cert_path +  "kmCert.der");
		
		Encrypt encrypt = new Encrypt();
		// Wraps the input as enveloped data for the recipient certificate; on success the result
		// is read from encrypt.envelopedbuf.
		int nRet = encrypt.EncEnvelopedData(
				rCertfilebuf, rCertfilebuf.length,
				byteTaxInvoicePack, byteTaxInvoicePack.length
		);

		// A non-zero return is printed, copied into the error fields, and reported to the caller
		// as null.
		if (nRet != 0) {
			System.err.println("암호화1 에러내용 : " + encrypt.errmessage);
			System.err.println("암호화1 에러코드 : " + encrypt.errcode);
			setError_msg(encrypt.errmessage);
			setError_code(encrypt.errcode);
			return null;
		} else {
			return encrypt.envelopedbuf;
		}
	}
	
	/**
	 * 다이제스트 값을 생성해주는 함수
	 * <pre>
     * 해쉬 알고리즘 - SHA-1 = 2, SHA-256 = 3
	 * @param envelopedbuf 다이제스트 값을 구할 데이터 
	 * @param flag 알고리즘 값 1 : SHA1, 2: SHA256
	 * @return 생성된 다이제스트값을 리턴함
	 */
	private String getHash(byte[] envelopedbuf, int flag){
		Hash hash = new Hash();
		int nRet = 0;
		String strHashValue = "";
		
		// Callers pass the 1 or 2 returned by getAlgorithem, mapped here to the library ids 2 and
		// 3. Any other flag leaves the Hash object's own default algorithm in place.
		if(flag == 1){
			hash.SetHashAlgorithm(HS_ALGID_SHA1);
		}else if(flag == 2){
			hash.SetHashAlgorithm(HS_ALGID_SHA256);
		}
		
		// On success the digest bytes from contentbuf are turned into a String with the platform
		// charset. On failure the empty string is returned, and a digest comparison against it
		// then fails.
		nRet = hash.GetHash(envelopedbuf, envelopedbuf.length);
		if (nRet == 0) {
			strHashValue = new String(hash.contentbuf);
		}
		
		return strHashValue;
	}
	
	/**
	 * 주어진 데이터를 base64 문자열로 만드는 함수
	 * <pre>
	 * (파일, 인증서, Signed Data, 봉투데이터 등을 문자열로 만들때 이용)
	 * @param content base64 문자열로 변환할 데이터
	 * @return 성공시 populated byte[] array, 실패시 null
	 */
	private byte[] Base64Encode(byte[] content){
		// base64로 변환
		Base64 CBase64 = new Base64();
		// Returns the encoder's contentbuf on success and null on a non-zero return, so callers
		// that wrap the result in new String need a successful encode.
		int nRet = CBase64.Encode(content, content.length);
		if (nRet == 0) {
			return CBase64.contentbuf;
		}
		
		return null;
	}
	
	/**
	 * base64 문자열을 원래 데이터로 디코딩하는 함수
	 * @param content 디코딩할 base64 데이터
	 * @return 성공시 populated byte[] array, 실패시 null
	 */
	private byte[] Base64Decode(byte[] content){
		Base64 CBase64 = new Base64();
		// Mirror of Base64Encode: the decoded bytes on success, otherwise null. verify and
		// verifySoap test for that null.
		int nRet = CBase64.Decode(content, content.length);
		if (nRet == 0) {
			return CBase64.contentbuf;
		}
		
		return null;
	}
	
	/***
	 * SOAP DATA VO를 이용해서 SOAP 데이터 문서 객체 생성하기
	 * <pre>
	 * 실제 서명을 하기 위해서 기본적으로 필요한 SOAP 문서와, 서명을 구성할 때 필요한 부분을 모아
	 * 배열로 리턴해주는 함수 
	 * 
	 * 1)서명전 SOAP 문서 객체 2)Security 노드 객체 3)Attached 데이터 바디 객체 을 Array에 담아서 리턴
	 * </pre>
	 * @param attachedEncData 봉투화한 경우 봉투화된 문서를 사용하고 봉투화하지 않을 경우 null을 삽입함
	 * @param soapData SOAP 데이터문서를 만들 VO객체
	 * @return ArrayList 객체 리턴 (1)서명전 SOAP문서 객체 ,  2) Security 노드 객체 ,  3) Attached 데이터 바디 객체 )
	 * @throws Exception
	 */
	public ArrayList makeSoapDataArray(byte[] attachedEncData, SOAPData soapData) throws Exception
	{
		// Builds an unsigned SOAP 1.1 message with the WS-Addressing headers, a kec:MessageHeader
		// and an empty wsse:Security, and picks the body from the operation and message type.
		// signedSOAP completes the signature afterwards.
		MessageFactory mf = MessageFactory.newInstance();
		SOAPMessage msg = mf.createMessage();
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope se = sp.getEnvelope();

		SOAPHeader sh = se.getHeader();
		SOAPBody poBody = se.getBody();
		
		Name wsu_idName = SOAPFactory.newInstance().createName("Id", "wsu", wsuXMLNS);
		Name xsi_schemaLocName = SOAPFactory.newInstance().createName("schemaLocation", "xsi", xsiXMLNS);
		
		// The header, body and envelope are moved from the default SOAP-ENV prefix to SOAP, and
		// all prefixes are declared once on the envelope so that child elements need no
		// declarations of their own.
		sh.setPrefix("SOAP");
		sh.removeNamespaceDeclaration("SOAP-ENV");

		poBody.setPrefix("SOAP");
		poBody.removeNamespaceDeclaration("SOAP-ENV");

		se.setPrefix("SOAP");
		se.removeNamespaceDeclaration("SOAP-ENV");
		se.addNamespaceDeclaration("SOAP", SOAPXMLNS);
		se.addNamespaceDeclaration("ds", dsXMLNS);
		se.addNamespaceDeclaration("wsa", wsaXMLNS);
		se.addNamespaceDeclaration("wsse", wsseXMLNS);
		se.addNamespaceDeclaration("wsu", wsuXMLNS);
		se.addNamespaceDeclaration("xsd", xsdXMLNS);
		se.addNamespaceDeclaration("xsi", xsiXMLNS);
		se.addNamespaceDeclaration("kec", kecXMLNS);
		
		// Adds xsi:schemaLocation pairing the SOAP envelope namespace with its schema location.
		se.addAttribute(
			xsi_schemaLocName,
			"http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd"
		);

		SOAPElement wsa_messageID = sh.addChildElement(new QName(wsaXMLNS, "MessageID", "wsa"));
		wsa_messageID.setValue(soapData.getWsaMessageID());
				
		//RelatesTo가 있는 경우만..
		if(soapData.getOperationType().equals(OperationTypeRecvAck) && soapData.getMessageType().equals(MessageTypeResponse))
		{
			// Only a receipt-acknowledgement response (operation "02", message "02") carries
			// wsa:RelatesTo, filled from SOAPData.getWsaRelatesTo.
			SOAPElement wsa_RelatesTo = sh.addChildElement(new QName(wsaXMLNS, "RelatesTo", "wsa"));
			wsa_RelatesTo.setValue(soapData.getWsaRelatesTo());
		}
		
		SOAPElement wsa_to = sh.addChildElement(new QName(wsaXMLNS, "To", "wsa"));
		wsa_to.setValue(soapData.getWsaTo());
		
		SOAPElement wsa_action = sh.addChildElement(new QName(wsaXMLNS, "Action", "wsa"));
		wsa_action.setValue(soapData.getWsaAction());
		
		// wsu:Id "msgHeader" marks the header block; the kec children below it are added in a
		// fixed order: Version, From, To, ReplyTo when present, OperationType, MessageType,
		// TimeStamp.
		SOAPElement messageHeader = sh.addChildElement(new QName(kecXMLNS, "MessageHeader", "kec"));
		messageHeader.addAttribute(wsu_idName, "msgHeader");
		
		messageHeader.addChildElement(new QName(kecXMLNS, "Version", "kec")).setValue(TaxInvocieXMLVersion);
		
		SOAPElement from = messageHeader.addChildElement(new QName(kecXMLNS, "From", "kec"));
		from.addChildElement(new QName(kecXMLNS, "PartyID", "kec")).setValue(soapData.getFromPartyID());
		from.addChildElement(new QName(kecXMLNS, "PartyName", "kec")).setValue(soapData.getFromPartyName());
		
		SOAPElement to = messageHeader.addChildElement(new QName(kecXMLNS, "To", "kec"));
		to.addChildElement(new QName(kecXMLNS, "PartyID", "kec")).setValue(soapData.getToPartyID());
		to.addChildElement(new QName(kecXMLNS, "PartyName", "kec")).setValue(soapData.getToPartyName());
		
		//ReplyTo가 있는경우만..
		if(soapData.getOperationType().equals(OperationTypeSubmit))
			messageHeader.addChildElement(new QName(kecXMLNS, "ReplyTo", "kec")).setValue(soapData.getReplyTo());
		
		// ReplyTo above is written only when the operation is "01"; the next three elements are
		// always written.
		messageHeader.addChildElement(new QName(kecXMLNS, "OperationType", "kec")).setValue(soapData.getOperationType());
		messageHeader.addChildElement(new QName(kecXMLNS, "MessageType", "kec")).setValue(soapData.getMessageType());
		messageHeader.addChildElement(new QName(kecXMLNS, "TimeStamp", "kec")).setValue(soapData.getTimeStamp());
		
		// Left empty here; signedSOAP adds the BinarySecurityToken and ds:Signature to this
		// element.
		SOAPElement wsse_security = sh.addChildElement(new QName(wsseXMLNS, "Security", "wsse"));
				
		// wsu:Id "msgBody" is set on the body whatever the operation.
		poBody.addAttribute(wsu_idName, "msgBody");
		
		if(soapData.getOperationType().equals(OperationTypeSubmit) && soapData.getMessageType().equals(MessageTypeRequest))
		{
			// Submit request ("01"/"01"): the body carries SubmitID, TotalCount and ReferenceID,
			// and the payload goes into an attachment. attachedEncData must be non-null in this
			// case.
			SOAPElement requestMessage = poBody.addChildElement(new QName(kecXMLNS, "RequestMessage", "kec"));
			requestMessage.addChildElement(new QName(kecXMLNS, "SubmitID", "kec")).setValue(soapData.getSubmitID());
			requestMessage.addChildElement(new QName(kecXMLNS, "TotalCount", "kec")).setValue(soapData.getTotalCount());
			requestMessage.addChildElement(new QName(kecXMLNS, "ReferenceID", "kec")).setValue(soapData.getReferenceID());
			
			// Attachment 설정
			AttachmentPart attachment = msg.createAttachmentPart();
			// The bytes become an application/octet-stream attachment whose Content-ID is the
			// ReferenceID, which the signature later refers to as "cid:" plus reference_cid.
			attachment.setRawContentBytes(attachedEncData, 0, attachedEncData.length, "application/octet-stream");
			attachment.setContentId(soapData.getReferenceID());
			msg.addAttachmentPart(attachment);
		}
		else if(soapData.getOperationType().equals(OperationTypeRecvAck) && soapData.getMessageType().equals(MessageTypeResponse))
		{
			// Receipt-acknowledgement response: the body holds only RefResultID and no attachment
			// is added.
			SOAPElement responseMessage = poBody.addChildElement(new QName(kecXMLNS, "ResponseMessage", "kec"));
			responseMessage.addChildElement(new QName(kecXMLNS, "RefResultID", "kec")).setValue(soapData.getRefResultID());
		}
		else if(soapData.getOperationType().equals(OperationTypeRequest) && soapData.getMessageType().equals(MessageTypeRequest))
		{
			// Result request ("03"/"01"): the body holds RefSubmitID. Other combinations get an
			// empty body.
			SOAPElement requestMessage = poBody.addChildElement(new QName(kecXMLNS, "RequestMessage", "kec"));
			requestMessage.addChildElement(new QName(kecXMLNS, "RefSubmitID", "kec")).setValue(soapData.getRefSubmitID());
		}
		
		
		// signedSOAP reads the entries by position: 0 is the SOAPMessage, 1 the wsse:Security
		// element, 2 the attachment bytes or null. Changing the order breaks that method.
		ArrayList aList = new ArrayList();
		aList.add(msg);
		aList.add(wsse_security);
		aList.add(attachedEncData);
		
		return aList;
	}
	
	/**
	 * SOAP 문서에 서명을 추가하는 함수
	 * <pre>
	 * @param aList makeSoapDataArray가 리턴한 배열 (SOAP 문서, Security 태그 객체 노드, attached 데이터 byte[] 바디 또는 null)
	 * @return 성공시 SOAP 서명 문서 객체(SOAPMessage) 리턴 , 실패시 null 리턴
	 */
	public SOAPMessage signedSOAP(ArrayList aList) throws Exception
	{
		boolean boolAttach = false;
		
		// aList must come from makeSoapDataArray. The Security element at index 1 belongs to the
		// message at index 0, so additions to it change that message.
		SOAPMessage msg = (SOAPMessage)aList.get(0);
		SOAPElement wsse_security = (SOAPElement)aList.get(1);
		byte[] attachedEncData = (byte[])aList.get(2);
		// The signing certificate's algorithm gives flag 1 (SHA-1) or 2 (SHA-256), which selects
		// the SignatureMethod, DigestMethod and hash below.
		int flag = getAlgorithem(readFile(send_cert_path +  "signCert.der"));
		
		
		if(attachedEncData == null)
			boolAttach = false;
		else
			boolAttach = true;
		
		Name wsu_idName = SOAPFactory.newInstance().createName("Id", "wsu", wsuXMLNS);
		Name EncodingType = SOAPFactory.newInstance().createName("EncodingType");
		Name ValueType = SOAPFactory.newInstance().createName("ValueType");
		Name Algorithm = SOAPFactory.newInstance().createName("Algorithm");
		Name URI =  SOAPFactory.newInstance().createName("URI");
		
		// Carries the signer certificate as Base64 under wsu:Id "X509Token"; the KeyInfo reference
		// "#X509Token" below points at this element.
		SOAPElement wsa_binarySecurityToken = wsse_security.addChildElement(new QName(wsseXMLNS, "BinarySecurityToken", "wsse"));
		wsa_binarySecurityToken.addAttribute(EncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
		wsa_binarySecurityToken.addAttribute(ValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3");
		wsa_binarySecurityToken.addAttribute(wsu_idName, "X509Token");
		
		// The Signature skeleton is built first and its empty DigestValue and SignatureValue are
		// filled later, because the digest needs the finished document and the signature needs the
		// finished SignedInfo.
		SOAPElement ds_signature = wsse_security.addChildElement(new QName(dsXMLNS, "Signature", "ds"));
		
		SOAPElement ds_signedInfo = ds_signature.addChildElement(new QName(dsXMLNS, "SignedInfo", "ds"));
		
		SOAPElement ds_signatureValue = ds_signature.addChildElement(new QName(dsXMLNS, "SignatureValue", "ds"));
		
		SOAPElement ds_keyInfo = ds_signature.addChildElement(new QName(dsXMLNS, "KeyInfo", "ds"));

		SOAPElement wsse_securityTokenReference = ds_keyInfo.addChildElement(new QName(wsseXMLNS, "SecurityTokenReference", "wsse"));

		SOAPElement wsse_reference = wsse_securityTokenReference.addChildElement(new QName(wsseXMLNS, "Reference", "wsse"));
		wsse_reference.addAttribute(URI, "#X509Token");
		
		SOAPElement ds_canonicalizationMethod = ds_signedInfo.addChildElement(new QName(dsXMLNS, "CanonicalizationMethod", "ds"));
		ds_canonicalizationMethod.addAttribute(Algorithm, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

		SOAPElement ds_signatureMethod = ds_signedInfo.addChildElement(new QName(dsXMLNS, "SignatureMethod", "ds"));
		if(flag == 1)
			ds_signatureMethod.addAttribute(Algorithm, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		else if(flag == 2)
			ds_signatureMethod .addAttribute(Algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		
		SOAPElement ds_reference = ds_signedInfo.addChildElement(new QName(dsXMLNS, "Reference", "ds"));
		// URI "" points at the whole document; the enveloped-signature transform removes the
		// Signature from what is digested.
		ds_reference.addAttribute(URI, "");
		
		SOAPElement ds_transforms = ds_reference.addChildElement(new QName(dsXMLNS, "Transforms", "ds"));
		SOAPElement ds_transform = ds_transforms.addChildElement(new QName(dsXMLNS, "Transform", "ds"));
		SOAPElement ds_transform3 = ds_transforms.addChildElement(new QName(dsXMLNS, "Transform", "ds"));
		
		// Selects every node outside a ds:Signature subtree, matching the enveloped-signature
		// transform declared for the first Reference.
		String query = "not(ancestor-or-self::ds:Signature)";
		
		// The transforms are only declared here; the digest itself is computed below through
		// getXPathResult with the query above.
		ds_transform.addAttribute(Algorithm, "http://www.w3.org/2000/09/xmldsig#enveloped-signature");
		ds_transform3.addAttribute(Algorithm, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		
		SOAPElement ds_digestMethod = ds_reference.addChildElement(new QName(dsXMLNS, "DigestMethod", "ds"));
		if(flag == 1)
			ds_digestMethod.addAttribute(Algorithm, "http://www.w3.org/2000/09/xmldsig#sha1");
		else if(flag == 2)
			ds_digestMethod.addAttribute(Algorithm, "http://www.w3.org/2001/04/xmlenc#sha256");
		
		SOAPElement ds_digestValue = ds_reference.addChildElement(new QName(dsXMLNS, "DigestValue", "ds"));
		
		if(boolAttach)
		{
			//Attched data 관련된 reference 작업
			SOAPElement ds_reference2 = ds_signedInfo.addChildElement(new QName(dsXMLNS, "Reference", "ds"));
			// The second Reference names the attachment by reference_cid, not by the Content-ID
			// actually set on the attachment, so both must hold the same value for verifiers to
			// match them.
			ds_reference2.addAttribute(URI, "cid:" + reference_cid);
			
			SOAPElement ds_transforms2 = ds_reference2.addChildElement(new QName(dsXMLNS, "Transforms", "ds"));
			SOAPElement ds_transform4 = ds_transforms2.addChildElement(new QName(dsXMLNS, "Transform", "ds"));
			ds_transform4.addAttribute(Algorithm, "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
			
			SOAPElement ds_digestMethod2 = ds_reference2.addChildElement(new QName(dsXMLNS, "DigestMethod", "ds"));
			if(flag == 1)
				ds_digestMethod2.addAttribute(Algorithm, "http://www.w3.org/2000/09/xmldsig#sha1");
			else if(flag == 2)
				ds_digestMethod2.addAttribute(Algorithm, "http://www.w3.org/2001/04/xmlenc#sha256");
			
			SOAPElement ds_digestValue2 = ds_reference2.addChildElement(new QName(dsXMLNS, "DigestValue", "ds"));

			// The attachment digest is taken over the raw attachedEncData bytes, the same bytes
			// verifySOAP reads back from the attachment.
			String strHashValue2 = getHash(attachedEncData, flag);
			ds_digestValue2.setValue(strHashValue2);
		}

		String 	SignedData = null;
		int nRet = 0;
		
		String certData = "";
		byte[] sCertfilebuf = null;

		try {
			// The key and certificate are reread from disk on every call; a read failure is
			// printed and returns null rather than throwing.
			sPrifilebuf = readFile(send_cert_path + "signPri.key");
			sCertfilebuf = readFile(send_cert_path + "signCert.der");
			certData = new String(Base64Encode(sCertfilebuf));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// The token value is set before the message is copied to a DOM, so the body digest below
		// covers the certificate text.
		wsa_binarySecurityToken.setValue(certData);
		//Reference1
		Document doc = SOAPMessagetoDocument(msg);
		// SOAPMessagetoDocument returns a separate DOM copy, so the digest is computed on that
		// copy and then written back into the message element.
		byte[] xpathResult = getXPathResult(doc, query);
		String strHashValue = getHash(xpathResult, flag);
		ds_digestValue.setValue(strHashValue);
				
		// saveChanges updates the message before the second DOM copy, which now contains the
		// DigestValue.
		msg.saveChanges();

		// SignedInfo Signing
		doc = SOAPMessagetoDocument(msg);
		// SignedInfo is canonicalized from a fresh copy taken after the digest was set;
		// canonicalizing it earlier would sign an empty DigestValue.
		Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		//c14n xml정규화 fix
		Node signedInfo = doc.getElementsByTagName("ds:SignedInfo").item(0);
		byte[] signedInfoBytes = c14n.canonicalizeSubtree(signedInfo); 
		
        try {
            Signer signer = new Signer();
            
            // Signs the canonical SignedInfo bytes with the certificate, the key and
            // sendCertPassword. A non-zero return fills the error fields and gives null.
            nRet = signer.GetSignedDataP1Ex(sCertfilebuf, sCertfilebuf.length,
				sPrifilebuf, sPrifilebuf.length, sendCertPassword,
				signedInfoBytes, signedInfoBytes.length);
			if (nRet != 0) {
				System.err.println("에러메시지 : " + signer.errmessage);
				setError_msg(signer.errmessage);
				setError_code(signer.errcode);
				return null;
			}
            
            SignedData = new String(Base64Encode(signer.signedbuf));
        }catch (Exception e) {
			e.printStackTrace();
			return null;
		}
			
		// The Base64 signature is written into the message itself, not into a copy, and
		// saveChanges updates the message before it is returned.
		ds_signatureValue.setValue(SignedData);
		
	    msg.saveChanges();

		return msg;
	}
	
	/**
	 * 서명용 키를 읽어오는 함수
	 * @param filename 키가 있는 폴더, 파일이 있는 경로(파일명)
	 * @return 읽어들인 데이터가 담김 byte[] 배열
	 */
	private byte[] readFile(String filename) throws Exception{
		FileInputStream fis;
		byte[] sFilebuf = null;
		int sNlen = 0;
		
		// The buffer is sized from available() and filled by one read call; the stream is closed
		// in finally even when the read throws.
		fis = new FileInputStream(new File(filename));
		try {
			sNlen = fis.available();
			sFilebuf = new byte[sNlen];
			fis.read(sFilebuf);
		} finally {
			fis.close();
		}

		return sFilebuf;
	}
	
	/**
	 * SOAP 문서를 만들어 주는 함수
	 * @param attachedEncData 봉투화된 문서
	 * @param soapData SOAP 데이터문서를 만들 VO객체
	 * @return 성공시 서명된 SOAPMessage, 실패시 null
	 * @throws Exception 
	 */
	public SOAPMessage makeSoapData(byte[] attachedEncData, SOAPData soapData) throws Exception
	{
		// Builds and signs a submit message in one pass. Unlike makeSoapDataArray, it always adds
		// an attachment, so attachedEncData must be non-null.
		byte[] sCertfilebuf = readFile(send_cert_path + "signCert.der");
		int flag = getAlgorithem(sCertfilebuf);
		
		MessageFactory mf = MessageFactory.newInstance();
		SOAPMessage msg = mf.createMessage();
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope se = sp.getEnvelope();

		SOAPHeader sh = se.getHeader();
		SOAPBody poBody = se.getBody();
		Name wsu_idName = SOAPFactory.newInstance().createName("Id", "wsu", wsuXMLNS);
		Name xsi_schemaLocName = SOAPFactory.newInstance().createName("schemaLocation", "xsi", xsiXMLNS);
		Name EncodingType = SOAPFactory.newInstance().createName("EncodingType");
		Name ValueType = SOAPFactory.newInstance().createName("ValueType");
		Name URI =  SOAPFactory.newInstance().createName("URI");
		Name ds_Algorithm =  SOAPFactory.newInstance().createName("Algorithm");
		Name ds_URI =  SOAPFactory.newInstance().createName("URI");
		
		sh.setPrefix("SOAP");
		sh.removeNamespaceDeclaration("SOAP-ENV");

		poBody.setPrefix("SOAP");
		poBody.removeNamespaceDeclaration("SOAP-ENV");

		se.setPrefix("SOAP");
		se.removeNamespaceDeclaration("SOAP-ENV");
		se.addNamespaceDeclaration("SOAP", SOAPXMLNS);
		se.addNamespaceDeclaration("ds", dsXMLNS);
		se.addNamespaceDeclaration("kec", kecXMLNS);
		se.addNamespaceDeclaration("wsa", wsaXMLNS);
		se.addNamespaceDeclaration("wsse", wsseXMLNS);
		se.addNamespaceDeclaration("wsu", wsuXMLNS);
		se.addNamespaceDeclaration("xsd", xsdXMLNS);
		se.addNamespaceDeclaration("xsi", xsiXMLNS);
		
		se.addAttribute(xsi_schemaLocName, "http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd");
		// wsu:Id "msgEnv" on the envelope is the target of the first Reference URI "#msgEnv"
		// below.
		se.addAttribute(wsu_idName, "msgEnv");
		
		SOAPElement wsa_messageID = sh.addChildElement(new QName(wsaXMLNS, "MessageID", "wsa"));
		wsa_messageID.setValue(soapData.getWsaMessageID());
		
		SOAPElement wsa_to = sh.addChildElement(new QName(wsaXMLNS, "To", "wsa"));
		wsa_to.setValue(soapData.getWsaTo());
		
		SOAPElement wsa_action = sh.addChildElement(new QName(wsaXMLNS, "Action", "wsa"));
		wsa_action.setValue(soapData.getWsaAction());
		
		// This MessageHeader sits in the wsa namespace, and its children are added with local
		// names only, unlike the kec-qualified header built by makeSoapDataArray.
		SOAPElement messageHeader = sh.addChildElement(new QName(wsaXMLNS, "MessageHeader", "wsa"));
		messageHeader.addAttribute(wsu_idName, "msgHeader");
		
		messageHeader.addChildElement("Version").setValue(soapData.getVersion());
		SOAPElement from = messageHeader.addChildElement("From");
		from.addChildElement("PartyID").setValue(soapData.getFromPartyID());
		from.addChildElement("PartyName").setValue(soapData.getFromPartyName());
		SOAPElement to = messageHeader.addChildElement("To");
		to.addChildElement("PartyID").setValue(soapData.getToPartyID());
		to.addChildElement("PartyName").setValue(soapData.getToPartyName());
		
		//ReplyTo가 있는경우만..
		if(soapData.getOperationType().equals(OperationTypeSubmit))
		{
			SOAPElement replyTo = messageHeader.addChildElement("ReplyTo");
			replyTo.addChildElement("Address").setValue(soapData.getReplyTo());
		}
		
		messageHeader.addChildElement("OperationType").setValue(soapData.getOperationType());
		messageHeader.addChildElement("MessageType").setValue(soapData.getMessageType());
		messageHeader.addChildElement("TimeStamp").setValue(soapData.getTimeStamp());
		
		poBody.addAttribute(wsu_idName, "msgBody");
		
		// The body always holds a RequestMessage with the submit fields, whatever operation
		// SOAPData names.
		SOAPElement requestMessage = poBody.addChildElement("RequestMessage");
		requestMessage.addChildElement("SubmitID").setValue(soapData.getSubmitID());
		requestMessage.addChildElement("TotalCount").setValue(soapData.getTotalCount());
		requestMessage.addChildElement("ReferenceID").setValue(soapData.getReferenceID());
		
		//Attachments 라인
		SOAPElement wsse_security = sh.addChildElement(new QName(wsseXMLNS, "Security", "wsse"));
		
		// The attachment's Content-ID comes from SOAPData.getReferenceID, while the Reference
		// below uses reference_cid; both must agree.
		AttachmentPart attachment = msg.createAttachmentPart();
		attachment.setRawContentBytes(attachedEncData, 0, attachedEncData.length, "application/octet-stream");
		attachment.setContentId(soapData.getReferenceID());
		msg.addAttachmentPart(attachment);
		
		SOAPElement wsa_binarySecurityToken = wsse_security.addChildElement(new QName(wsseXMLNS, "BinarySecurityToken", "wsse"));
		
		wsa_binarySecurityToken.addAttribute(EncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
		wsa_binarySecurityToken.addAttribute(ValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3");
		wsa_binarySecurityToken.addAttribute(wsu_idName, "X509Token");
		
		SOAPElement ds_signature = wsse_security.addChildElement(new QName(dsXMLNS, "Signature", "ds"));
		ds_signature.addNamespaceDeclaration("ds", dsXMLNS);
		SOAPElement ds_signedInfo = ds_signature.addChildElement(new QName(dsXMLNS, "SignedInfo", "ds"));
		
		SOAPElement ds_signatureValue = ds_signature.addChildElement(new QName(dsXMLNS, "SignatureValue", "ds"));
		
		SOAPElement ds_keyInfo = ds_signature.addChildElement(new QName(dsXMLNS, "KeyInfo", "ds"));
		SOAPElement wsse_securityTokenReference = ds_keyInfo.addChildElement(new QName(wsseXMLNS, "SecurityTokenReference", "wsse"));
		SOAPElement wsse_reference = wsse_securityTokenReference.addChildElement(new QName(wsseXMLNS, "Reference", "wsse"));
		wsse_reference.addAttribute(URI, "#X509Token");
		
		SOAPElement ds_canonicalizationMethod = ds_signedInfo.addChildElement(new QName(dsXMLNS, "CanonicalizationMethod", "ds"));
		// The canonical constant is written as the CanonicalizationMethod; the bytes signed below
		// are produced by Canonicalizer's C14N without comments.
		ds_canonicalizationMethod.addAttribute(ds_Algorithm, canonical);
		
		SOAPElement ds_signatureMethod = ds_signedInfo.addChildElement(new QName(dsXMLNS, "SignatureMethod", "ds"));
		if(flag == 1)
			ds_signatureMethod.addAttribute(ds_Algorithm, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		else if(flag == 2)
			ds_signatureMethod .addAttribute(ds_Algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		
		SOAPElement ds_reference = ds_signedInfo.addChildElement(new QName(dsXMLNS, "Reference", "ds"));
		// Points at the envelope's wsu:Id, but the digest stored for it is taken over the document
		// without ds:Signature, the same way verifySOAP recomputes it.
		ds_reference.addAttribute(ds_URI, "#msgEnv");
		SOAPElement ds_transforms = ds_reference.addChildElement("Transforms");
		SOAPElement ds_transform = ds_transforms.addChildElement("Transform");
		
		ds_transform.addAttribute(ds_Algorithm, "http://www.w3.org/TR/xml-c14n#");
		
		SOAPElement ds_digestMethod = ds_reference.addChildElement(new QName(dsXMLNS, "DigestMethod", "ds"));
		if(flag == 1)
			ds_digestMethod.addAttribute(ds_Algorithm, "http://www.w3.org/2000/09/xmldsig#sha1");
		else if(flag == 2)
			ds_digestMethod.addAttribute(ds_Algorithm, "http://www.w3.org/2001/04/xmlenc#sha256");
		
		SOAPElement ds_digestValue = ds_reference.addChildElement(new QName(dsXMLNS, "DigestValue", "ds"));
				
		SOAPElement ds_reference2 = ds_signedInfo.addChildElement(new QName(dsXMLNS, "Reference", "ds"));
		ds_reference2.addAttribute(ds_URI, "cid:" + reference_cid);
		SOAPElement ds_transforms2 = ds_reference2.addChildElement("Transforms");
		SOAPElement ds_transform2 = ds_transforms2.addChildElement("Transform");
		ds_transform2.addAttribute(ds_Algorithm, "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
		
		SOAPElement ds_digestMethod2 = ds_reference2.addChildElement(new QName(dsXMLNS, "DigestMethod", "ds"));
		if(flag == 1)
			ds_digestMethod2.addAttribute(ds_Algorithm, "http://www.w3.org/2000/09/xmldsig#sha1");
		else if(flag == 2)
			ds_digestMethod2.addAttribute(ds_Algorithm, "http://www.w3.org/2001/04/xmlenc#sha256");
		
		SOAPElement ds_digestValue2 = ds_reference2.addChildElement(new QName(dsXMLNS, "DigestValue", "ds"));
		
		// The attachment digest is set before the DOM copy, so it is inside the SignedInfo that
		// gets signed.
		String strHashValue = getHash(attachedEncData, flag);
		ds_digestValue2.setValue(strHashValue);
		wsa_binarySecurityToken.setValue(new String(Base64Encode(sCertfilebuf)));
		
		Document doc = SOAPMessagetoDocument(msg);
		Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		// 서명을 뺀 봉투의 다이제스트 (verifySOAP과 같은 방식)
		byte[] outputBytes = getXPathResult(doc, "not(ancestor-or-self::ds:Signature)");
		// Computed on a DOM copy and then stored into the live message element.
		String hashValue = getHash(outputBytes, flag);
		ds_digestValue.setValue(hashValue);
		
		//c14n xml정규화 fix
		doc = SOAPMessagetoDocument(msg);
		// A second copy is needed because the first was taken before the DigestValue had text.
		Node signedInfo = doc.getElementsByTagName("ds:SignedInfo").item(0);
		byte[] signedInfoBytes = c14n.canonicalizeSubtree(signedInfo); 
		
		// The canonical bytes pass through a String with the platform charset and are re-encoded
		// as UTF-8 for signing; this keeps them unchanged only when the platform charset reads
		// them as UTF-8.
		String signedInfoString  = new String(signedInfoBytes);
		
		int nRet = 0;
		String SignedData = null;
		
		String certData = "";
		
		try {
            sPrifilebuf = readFile(send_cert_path + "signPri.key");
            certData = new String(Base64Encode(sCertfilebuf));
            
            Signer signer = new Signer();                                       
            
            // The signed input is the UTF-8 form of the canonical SignedInfo. Failures fill the
            // error fields or print the exception, and return null.
            nRet = signer.GetSignedDataP1Ex(sCertfilebuf, sCertfilebuf.length,
				sPrifilebuf, sPrifilebuf.length, sendCertPassword,
				signedInfoString.getBytes("UTF-8"), signedInfoString.getBytes("UTF-8").length);
			if (nRet != 0) {
				System.err.println("에러메시지 : " + signer.errmessage);
				setError_msg(signer.errmessage);
				setError_code(signer.errcode);
				
				return null;
			}
            
             SignedData = new String(Base64Encode(signer.signedbuf));
      }catch (Exception e) {
			e.printStackTrace();
			return null;
	  }
		
		// Sets the same certificate text again and then the SignatureValue; saveChanges makes both
		// part of the returned message.
		wsa_binarySecurityToken.setValue(certData);
		ds_signatureValue.setValue(SignedData);
	    
	    msg.saveChanges();
	    return msg;
	}

	/**
	 * 입력 문자열을 그대로 돌려주는 함수
	 * @param input 입력 문자열
	 * @return 입력 문자열
	 */
	public String krStr(String input) throws Exception{
		// Returns its argument unchanged, so a null input comes back as null.
		return input;
	}

	/**
	 * 데이터로 사용될 SOAPData를 만듬 
	 * <pre>
	 * @param prop properties 파라메터
	 * @param cnt 패키징된 인증서 문서의 개수
	 * @param operationType : 01=제출, 02=수신확인, 03=결과조회
	 * @param wsaTo 
	 * @return SOAPData 객체 
	 */
	public SOAPData setSendSOAPData(Properties prop, int cnt, String operationType, String messageType, String wsaTo) throws Exception{
		// The shorter overloads fill the missing refSubmitID, refResultID and RelatesTo with null
		// and delegate to the eight-argument version.
		return setSendSOAPData(prop, cnt, operationType, messageType, null, null, wsaTo);
	}

	public SOAPData setSendSOAPData(Properties prop, int cnt, String operationType, String messageType, String refSubmitID, String wsaTo) throws Exception{
		return setSendSOAPData(prop, cnt, operationType, messageType, refSubmitID, null, wsaTo);
	}
	
	public SOAPData setSendSOAPData(Properties prop, int cnt, String operationType, String messageType, String refSubmitID, String refResultID, String wsaTo) throws Exception{
		return setSendSOAPData(prop, cnt, operationType, messageType, refSubmitID, refResultID, wsaTo, null);
	}
	
	/**
	 * Builds SOAPData from the current time, a random string and the properties. operationType and
	 * messageType must be non-null, because equals is called on them.
	 */
	public SOAPData setSendSOAPData(Properties prop, int cnt, String operationType, String messageType, String refSubmitID, String refResultID, String wsaTo, String RelatesTo) throws Exception{
		SOAPData soapData = new SOAPData();
		
		// Sixteen random alphanumeric characters are hex-encoded, giving a 32-character string
		// used in both the message ID and the submit ID.
		String random_number = getGenerateRamdom(16);
		
		// yyyyMMddHHmmssSSS has 17 digits in local time, e.g. 20240102030405678; its first eight
		// characters give the date part of the submit ID.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);
		Date CTime = getDate();

		String dateString = formatter.format(CTime);
		String timeStamp = getTimsStamp(CTime);
		
		// wsaMessageID is the 17-digit local time, a hyphen and the 32 hex characters, so two IDs
		// differ unless both the millisecond and the random part repeat.
		String wsaMessageID = dateString + "-" + random_number;
		String version = krStr(prop.getProperty("tax_invoice_xml_version", "").trim());
		String fromPartyID = krStr(prop.getProperty("from_party_id","").trim());
		String fromPartyName = krStr(prop.getProperty("from_party_name","").trim());
		String toPartyID = krStr(prop.getProperty("to_party_id","").trim());
		String toPartyName = krStr(prop.getProperty("to_party_name","").trim());
		String replyTo = krStr(prop.getProperty("reply_to","").trim());
		String wsaAction=  "";
		
		// The six if branches map (operation, message) pairs to actions: 01/01 submit, 02/01
		// results submit, 03/01 request, and the 02 message type gives the matching
		// acknowledgements. An unmatched pair leaves wsaAction empty.
		if(operationType.equals(OperationTypeSubmit) && messageType.equals(MessageTypeRequest))
		{
			wsaAction = TaxInvoiceSubmit;
			
			// The submit ID is reg_number, the yyyyMMdd date and the random part, joined by
			// hyphens.
			String submitID = krStr(prop.getProperty("reg_number","").trim())+"-"+dateString.substring(0, 8)+"-"+random_number;
			// TotalCount is cnt zero-padded to three characters, e.g. 5 becomes "005". 1000 loses
			// its first character and becomes "000".
			String totalCount = formatLPadding(String.valueOf(cnt), "0",3);
			// ReferenceID comes from the same reference_cid property that signedSOAP and
			// makeSoapData put into the attachment Reference URI.
			String referenceID = krStr(prop.getProperty("reference_cid","").trim());
			soapData.setSubmitID(submitID);
			soapData.setTotalCount(totalCount);
			soapData.setReferenceID(referenceID);
		}
		else if(operationType.equals(OperationTypeRecvAck) && messageType.equals(MessageTypeRequest))
		{
			// The results-submit and receipt-acknowledgement branches set only the action, except
			// that 02/02 also sets RefResultID and RelatesTo, which makeSoapDataArray needs for
			// that pair.
			wsaAction = ResultsSubmit;
		}
		else if(operationType.equals(OperationTypeRequest) && messageType.equals(MessageTypeRequest))
		{
			wsaAction = ResultsReqSubmit;
			soapData.setRefSubmitID(refSubmitID);
		}
		else if(operationType.equals(OperationTypeSubmit) && messageType.equals( MessageTypeResponse))
		{
			wsaAction = TaxInvoiceRecvAck;
		}
		else if(operationType.equals(OperationTypeRecvAck) && messageType.equals(MessageTypeResponse))
		{
			wsaAction = ResultsRecvAck;
			soapData.setRefResultID(refResultID);
			soapData.setWsaRelatesTo(RelatesTo);
		}
		else if(operationType.equals(OperationTypeRequest) && messageType.equals(MessageTypeResponse))
		{
			wsaAction = ResultsReqRecvAck;
			soapData.setRefResultID(refResultID);
		}
		
		// These fields are set for every pair; ReplyTo is filled here but written into the header
		// only for operation "01".
		soapData.setWsaMessageID(wsaMessageID);
		soapData.setWsaTo(wsaTo);
		soapData.setWsaAction(wsaAction);
		
		soapData.setVersion(version);
		soapData.setFromPartyID(fromPartyID);
		soapData.setFromPartyName(fromPartyName);
		soapData.setToPartyID(toPartyID);
		soapData.setToPartyName(toPartyName);
		soapData.setReplyTo(replyTo);
		soapData.setOperationType(operationType);
		soapData.setMessageType(messageType);
		soapData.setTimeStamp(timeStamp);
		
		return soapData;
	}
	
	/**
	 * 랜덤값을 추출해 주는 함수
	 * @param length 추출할 랜덤값의 길이
	 * @return 추출된 랜덤 값
	 */
	public String getGenerateRamdom(int length)
	{
		// Each generated ASCII character becomes two hex digits, so length 16 gives 32 characters.
		return ByteArrayTohex(generateKey(length).getBytes());
	}
	
	/**
	 * 현재시간을 구해주는 함수
	 * @return 현재 시간
	 */
	public Date getDate()
	{
		return new Date(System.currentTimeMillis());
	}
	
	/**
	 * 타임 스템프를 구해오는 함수 
	 * @param CTime 현재시간
	 * @return
	 */
	public String getTimsStamp(Date CTime)
	{
		// Formats the instant in UTC with a literal Z, e.g. 2024-01-02T03:04:05.678Z. The Korean
		// locale does not change the digits.
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.KOREA);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SDF.setTimeZone(utc);
		return SDF.format(CTime);
	}
		
	/**
	 * SOAPMessage 객체를 문서 객체로 변환하는 함수
	 * @param soapMsg 문서 객체로 변환하고자 하는 SOAP 객체
	 * @return 지정된 SOAPMessage가 컨버팅된 Document 객체
	 */
	public Document SOAPMessagetoDocument(SOAPMessage soapMsg) throws Exception{
		
		// An identity transform copies the SOAP part into a new DOM Document, so edits to the
		// result do not reach the SOAPMessage. The signing methods depend on this and write their
		// results back through the SOAP elements.
		Source src = soapMsg.getSOAPPart().getContent();  
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    DOMResult result = new DOMResult();   
	    transformer.transform(src, result);
	    return (Document)result.getNode();
	}
	
	/**
	 * byte형 데이터를 16진수 스트링으로 변환하는 함수
	 * @param ba byte[]
	 * @return ba를 16진수로 변환한 String
	 */
	private String ByteArrayTohex(byte [] ba) {  
        if (ba == null || ba.length == 0) {  
            return null;  
        }  
        StringBuffer sb = new StringBuffer(ba.length * 2);  
        String hexNumber;  
        for (int x = 0; x < ba.length; x++) {  
            // Prefixing "0" and keeping the last two characters pads single digits: 0x0A gives
            // "0a", and 0xFF gives "0ff", cut to "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);  
            sb.append(hexNumber.substring(hexNumber.length() - 2));  
        }  
        return sb.toString();  
    }  

	/**
	 * 영문 대소문자와 숫자로 이루어진 랜덤 문자열을 만드는 메소드
	 * @param length 추출할 랜덤 값의 길이
	 * @return 추출된 랜덤 값
	 */
	private String generateKey(int length){

		// A 62-character alphabet of letters and digits; nextInt(62) chooses an index from 0 to
		// 61, so every character of the alphabet can be picked.
		String str   = new String("QAa0bcLdUK2eHfJgTP8XhiFj61DOklNm9nBoI5pGqYVrs3CtSuMZvwWx4yE7zR");
		StringBuffer sb  = new StringBuffer();
	    Random r = new Random();

	    int index = 0;

	    for(int i = 1; i <= length ; i++){
		   // java.util.Random with its default seed; each call builds a new generator.
		   index = r.nextInt(62);
		   sb.append(str.charAt(index));
	        }
	    return sb.toString();
	}
	
	/**
	 * 16진수 문자열을 바이트 배열로 변환해주는 함수
	 * @param str 16진수 문자열
	 * @return 변환된 바이트 배열
	 */
	public static byte[] ascii2binary(String str) {
        byte[] buf;
        int i;
        int size;
        int j;
        byte v;
        byte[] p;

        // A null input gives null; an odd-length string has its last character ignored because the
        // loop runs size / 2 times.
        if (str == null) {
                return null;
        }

        size = str.length();
        buf = new byte[size / 2];

        p = str.getBytes();

        for(i = 0 ; i < size / 2 ; i++) {
                j = i * 2;

                // #1
                if (p[j] >= 0x30 && p[j] <= 0x39) {
                        // The first character of each pair gives the high four bits. Digits and
                        // both upper- and lowercase a-f are accepted.
                        v = (byte)((p[j] - 0x30) << 4);
                } else if (p[j] >= 0x61 && p[j] <= 0x66) {
                        v = (byte)(((p[j] - 0x61) + 10) << 4);
                } else if (p[j] >= 0x41 && p[j] <= 0x46) {
                        v = (byte)(((p[j] - 0x41) + 10) << 4);
                } else {
                        // Any other character throws java.lang.Error rather than an Exception, so
                        // catch (Exception) blocks in callers do not catch it.
                        throw new java.lang.Error("BAD format :" + str);
                }

                // #2
                if (p[j + 1] >= 0x30 && p[j + 1] <= 0x39) {
                        // The second character adds the low four bits, e.g. "1f" gives 0x10 + 15 =
                        // 0x1F, and "ff" gives (byte)0xF0 + 15 = -1, which is 0xFF.
                        v += (p[j + 1] - 0x30);
                } else if (p[j + 1] >= 0x61 && p[j + 1] <= 0x66) {
                        v += ((p[j + 1] - 0x61) + 10);
                } else if (p[j + 1] >= 0x41 && p[j + 1] <= 0x46) {
                        v += ((p[j + 1] - 0x41) + 10);
                } else {
                        throw new java.lang.Error("BAD format :" + str);
                }

                buf[i] = v;
        }

        return buf;
	}
	
	/**
	 * 서명된 문서들과 R값을 묶어 BER 인코딩한 패키지를 만드는 메소드
	 * @return BER 인코딩된 패키지 데이터
	 * @throws Exception 
	 */
	public byte[] packaging(ArrayList aSignList, ArrayList randomRList, int count) throws Exception
	{
		// Stores count in the instance field, read back through getCount. aSignList must hold at
		// least count Documents.
		this.count = count;
		byte[] ramdomR = null;
		
		// With no R list, one R value is taken from the loaded private key and used for every
		// document; this needs sPrifilebuf from an earlier signing call.
		if(randomRList == null || randomRList.size() == 0)
			ramdomR = getRandom();
		
		Document document = null;  
		String xmlString = "";
		//원본전자문서에 대한 Random R 봉투화
		TaxInvoicePackage encTaxInvoicePackage = new TaxInvoicePackage();
		TaxInvoiceData taxInvoiceData = null;
		// The count written into the package comes from the argument, not from the list sizes.
		encTaxInvoicePackage.count.setValue(count);
		
		
		for(int i = 0; i < count;i++){
			// When randomRList is given, entry i pairs with document i, so it needs at least count
			// entries.
			document = (Document)aSignList.get(i);
			if(randomRList != null && randomRList.size() > 0)
				ramdomR = (byte[])randomRList.get(i);
			
			xmlString = getStringDocument(document);
			
			// Each document is serialized through getStringDocument, which removes the kec
			// declaration, then encoded as UTF-8. The R value is expected as hex text and
			// converted to raw bytes.
			taxInvoiceData =  new TaxInvoiceData(xmlString.getBytes("UTF-8"), ascii2binary(new String(ramdomR)));
			encTaxInvoicePackage.taxInvoiceSet.addElement(taxInvoiceData);	
		}
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The whole package is BER-encoded into memory, and the resulting byte array is returned.
		BerOutputStream berOutputStream = new BerOutputStream(byteArrayOutputStream, 2);
		encTaxInvoicePackage.encode(berOutputStream);
		
		return byteArrayOutputStream.toByteArray();
	}
	
	 /**
	  * Reads a whole file with a read loop. A file longer than Integer.MAX_VALUE gives null, and a
	  * stream that ends early throws IOException.
	  */
	 private byte[] getBytesFromFile(File file) throws IOException{
	        InputStream is = new FileInputStream(file);

	        // Get the size of the file
	        long length = file.length();


	        if (length > Integer.MAX_VALUE) {
	            System.err.println("File is too large to process");
	            is.close();
	            return null;
	        }

	        // Create the byte array to hold the data
	        byte[] bytes = new byte[(int)length];

	        // Read in the bytes
	        int offset = 0;
	        int numRead = 0;
	        // read may return fewer bytes than asked, so the loop continues until the array is
	        // full or read returns -1.
	        while (offset < bytes.length &&
	               (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
	            offset += numRead;
	        }

	        // Ensure all the bytes have been read in
	        if (offset < bytes.length) {
	            is.close();
	            throw new IOException("Could not completely read file " + file.getName());
	        }

	        // Close the input stream and return bytes
	        is.close();


		   	try{
		   		
			   	// When UTFUtil.isUTF8 accepts the bytes they are returned unchanged; otherwise
			   	// they are decoded with the platform charset and re-encoded as UTF-8.
			   	if(UTFUtil.isUTF8(bytes, 0, bytes.length))
			   		return bytes;
			   	else{
				   	return new String(bytes).getBytes("UTF-8");
			   	}
		   	}catch(Exception e)
		   	{
		   		e.printStackTrace();
		   		return null;
		   	}
	    }
	
	/**
	 * xml Node를 문자열로 만들어주는 부분
	 * @param node 문자열로 만들 node
	 */
	private void XmlToString(Node node, String parentsName)
	{
		// Expands one level: each element child of node becomes an entry, and deeper elements are
		// not visited. Requires arrayList to be set, as getResultValueByDocument does first.
		if(node.hasChildNodes())
		{
			NodeList tmpList = node.getChildNodes();
			
			for(int i=0; i < tmpList.getLength();i++)
			{
				if(tmpList.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					// A new array is created per entry, since the list keeps references and
					// reusing one array would make every entry show the last values.
					resultArrayStr = new String[2];
					resultArrayStr[0] =  "[" + parentsName + "] "+ tmpList.item(i).getNodeName();
					
					NodeList strNodeList = tmpList.item(i).getChildNodes();
					String strValue = "";
					Node childNode = null;
					for(int j=0; j < strNodeList.getLength();j++)
					{
						childNode = strNodeList.item(j);
						strValue = strValue + childNode.getNodeValue();
					}
					resultArrayStr[1] = strValue;
					// Entry format: "[parent] childName" paired with the joined values of that
					// child's direct children, e.g. "[ValidationDocument] ResultCode".
					arrayList.add(resultArrayStr);
				}
			}
		}
	}
	
	/**
	 * 경로를 통해서 파일 읽어내서 documemt 객체로 리턴하는 함수
	 * @param filename documemt객체를 만들기 위한 XML파일이 있는 경로 
	 * @return 파일 내용을 파싱한 Document 객체
	 * @throws Exception
	 */
	public Document xmlfileToDocument(String filename) throws Exception
	{
		// The file bytes are read and normalized to UTF-8 before parsing.
		byte[] fileBytes = getBytesFromFile(new File(filename));
		
		Document document = null;
		 
		DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the ds: lookups elsewhere. Validation is on, but
		// IgnoreAllErrorHandler lets parsing continue past validation errors.
		documentbuilderfactory.setNamespaceAware(true);
		documentbuilderfactory.setValidating(true);
		// External general and parameter entities are switched off, and external DTD access gets
		// an empty list of allowed protocols.
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentbuilderfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		
		DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
		documentbuilder.setErrorHandler(new IgnoreAllErrorHandler());
		
		document = documentbuilder.parse(new ByteArrayInputStream(fileBytes));
		
        return document;
	}
	
	/**
	 * 전자세금계산서 원문 XML에 전자서명을 추가하는 함수
	 * @param document 전자세금계산서 원문
	 * @return 전자서명이 추가된 전자세금계산서 원문, 실패시 null
	 * @throws Exception
	 */
	public Document signXML(Document document, String send_cert_path, String send_cert_password) throws Exception
	{
		// Overwrites the configured certificate path and password for this call and for every
		// later call on the instance.
		this.send_cert_path = send_cert_path;
		this.sendCertPassword = send_cert_password;
		return signXML(document);
	}
	
	/**
	 * 전자세금계산서 원문 XML에 전자서명을 추가하는 함수
	 * @param document 전자세금계산서 원문
	 * @return 전자서명이 추가된 전자세금계산서 원문, 실패시 null
	 * @throws Exception
	 */
	public Document signXML(Document document) throws Exception
	{
		// The algorithm is read from the signing certificate on disk. getAlgorithem returns only 1
		// or 2, so the if/else-if choices below always pick a branch.
		int flag = getAlgorithem(readFile(send_cert_path + "signCert.der"));		
		
		// 원본 문서
		Document originDocument = document;
		// originDocument is the same object as document, so every change made below is also made
		// to the caller's Document.
		NodeList originNodelist = originDocument.getElementsByTagName("TaxInvoice");
		Node originNode = originNodelist.item(0);
		
		
		// The CanonicalizationMethod and SignatureMethod elements are created in the signature
		// namespace for the XMLSignature built below.
		Element canonElem = XMLUtils.createElementInSignatureSpace(document,"CanonicalizationMethod");
		canonElem.setAttributeNS(null, "Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		SignatureAlgorithm signatureAlgorithm = null;
		if(flag == 1)
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		else if(flag == 2)
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		
		// The first TaxInvoice and first TaxInvoiceDocument elements must exist; the signature is
		// inserted into the former, just before the latter.
		NodeList nodelist = document.getElementsByTagName("TaxInvoice");
		NodeList nodelist2 = document.getElementsByTagName("TaxInvoiceDocument");
		Node TaxInvoiceNode = nodelist.item(0);
		Node TaxInvoiceDocumentNode = nodelist2.item(0);
		
		
		// The signer certificate is parsed with the platform X.509 factory so it can be embedded
		// in KeyInfo.
		FileInputStream fis = new FileInputStream(send_cert_path + "signCert.der");
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        java.security.cert.Certificate certificate = cf.generateCertificate(fis);
         
        if (!(certificate instanceof X509Certificate)) {
              System.out.println("Not an X.509 certificate");
        }
        
        X509Certificate  cert = (X509Certificate) certificate;
        fis.close();
		
        XMLSignature xmlsignature = new XMLSignature(document, null, signatureAlgorithm.getElement(), canonElem);
        // Placing ds:Signature before TaxInvoiceDocument sets where it appears in the output; the
        // CRLF between them is removed later.
        TaxInvoiceNode.insertBefore(xmlsignature.getElement(), TaxInvoiceDocumentNode);
		
		Transforms transforms = new Transforms(document);
		
		XPathContainer xPathContainer = new XPathContainer(document);
		// The configured xpath_query decides which nodes are digested; verifyXML reads the same
		// expression back from ds:XPath.
		xPathContainer.setXPath(xpath_query);
		
		//Add Transform
		transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		// The transform order is C14N, then the XPath filter, and the digest input below runs
		// through these transforms in the same order.
		transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xPathContainer.getElementPlusReturns());
		
		if(flag == 1)
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
		else if(flag == 2)
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2001/04/xmlenc#sha256");	
		// Both the public key and the certificate go into KeyInfo; verifyXML takes the certificate
		// from the first ds:X509Certificate.
		xmlsignature.addKeyInfo(cert.getPublicKey());
		xmlsignature.addKeyInfo(cert);
		
		// The input is the canonical serialization of the whole document, which now includes the
		// inserted Signature; the XPath filter decides what remains.
		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(document, true).getBytes("UTF-8"));	
		
	    XMLSignatureInput xpathResultIn = transforms.performTransforms(input);      
		String strHashValue = getHash(xpathResultIn.getBytes(), flag);

		// The digest text is set by hand with getHash, not computed by XMLSignature.sign, so
		// verification must use the same getHash output form.
		Node digestValue = document.getElementsByTagName("ds:DigestValue").item(0);
		digestValue.appendChild(document.createTextNode(strHashValue));
		
		Node XPath = document.getElementsByTagName("ds:XPath").item(0);
	    Node textNode = XPath.getFirstChild();
	    // The ds:XPath text is overwritten with xpath_query, so the stored expression matches the
	    // one used for the digest.
	    textNode.setNodeValue(xpath_query);
	    
	    //Signing
	    document = sign(document, "//ds:Signature/ds:SignedInfo", sendCertPassword);
	    // sign returns null when the key cannot be read or the signing call fails; the error
	    // fields then hold the reason.
	    if(document == null)
	    	return null;
	              
	    Node ds_signature = document.getElementsByTagName("ds:Signature").item(0);
	    
	    Node origin_ds_signature = originDocument.getElementsByTagName("ds:Signature").item(0);
	   
	    // Replaces the Signature in originDocument with an imported deep copy of the signed
	    // Signature from the document returned by sign.
	    originNode.replaceChild(originDocument.importNode(ds_signature, true), origin_ds_signature);
		
	    // The result is serialized without the kec declaration, the CRLF after </ds:Signature> is
	    // removed, and the text is parsed into a new Document that is returned.
	    String strXML = getStringDocument(originDocument);
		// 서명 태그와 TaxInvoiceDocument 태그 사이의 줄바꿈 제거
		strXML = strXML.replaceAll("</ds:Signature>\r\n<TaxInvoiceDocument>", "</ds:Signature><TaxInvoiceDocument>");
		
		originDocument =  getDocumentXmlData(strXML);
		
		return originDocument;
	}

	/**
	 * 문서 객체를 문자열로 변환하는 메소드
	 * 
	 * @param document 문자열로 변환할 문서 객체
	 * @return 문서 객체를 문자열로 변환한 문자열
	 * @throws TransformerException
	 */
	private  String documentToString(Document document) throws TransformerException
	{
		 TransformerFactory tFactory = TransformerFactory.newInstance(); 
         Transformer transformer = tFactory.newTransformer();
         DOMSource source = new DOMSource(document);
         StringWriter sw = new StringWriter();
         StreamResult result = new StreamResult(sw);

         // An identity transform with indentation off, so the text keeps the document's own
         // whitespace.
         transformer.setOutputProperty(OutputKeys.INDENT, "no");
         transformer.transform(source, result);
         
         return sw.toString();
    }
	
	/**
	 * 문자열로 된 xml을 DOC객체로 만들어 주는 메소드
	 * @param xmlData DOC객체로 만들 XML문자열
	 * @return DOC로 만든 객체
	 * @throws Exception
	 */
	public Document getDocumentXmlData(String xmlData) throws Exception
	{
		Document document = null;
		
		DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
		documentbuilderfactory.setNamespaceAware(true);
		documentbuilderfactory.setValidating(true);
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentbuilderfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
		documentbuilder.setErrorHandler(new IgnoreAllErrorHandler());
		
		// The string is parsed as UTF-8 with the same parser settings as xmlfileToDocument.
		document = documentbuilder.parse(new ByteArrayInputStream(xmlData.getBytes("UTF-8")));

        return document;
	}
	
	/**
	 * XML 문서 객체를 문자열로 만들어 리턴해 주는 메소드
	 * @param document XML 문서 객체
	 * @param flagC14n 정규화 여부
	 * @return 해당 객체의 문자열 반환
	 * @throws Exception
	 */
	public String getStringDocument(Document document, boolean flagC14n) throws Exception
	{
		String strXML = null;
		
		if(flagC14n)
		{
			try{
				// The declaration is followed by CRLF. If canonicalization throws one of the two
				// caught exceptions, the error is printed and only the declaration is returned.
				strXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
				
                Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
                // Canonicalizing the whole Document, with comments removed, gives the byte form
                // that the signing and verifying transforms work from.
                strXML += ( new String(c14n.canonicalizeSubtree(document), "UTF-8"));
			    
		    }catch (CanonicalizationException e) {
		    	e.printStackTrace();
		    }catch (InvalidCanonicalizerException e) {
		    	e.printStackTrace();
		    }
		}
		else
		{
			strXML = documentToString(document);
		}
		return strXML;
	}
	
	/**
	 * XML 문서 객체를 문자열로 만들고 kec 네임스페이스 선언을 제거한 뒤 다시 문자열로 만들어 리턴해 주는 메소드
	 * @param document XML 문서 객체 
	 * @return 해당 객체의 문자열 반환
	 * @throws Exception
	 */
	public String getStringDocument(Document document) throws Exception
	{
		// Serializes, removes the literal kec declaration, parses again and serializes once more,
		// so the output depends on that round trip and not on the original DOM.
		String strXML =  getStringDocument(document, false);
		// kec 네임스페이스 선언 제거
		strXML = strXML.replaceAll(" xmlns:kec=\"urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0\"", "");
		//평문화 처리 
		document =  getDocumentXmlData(strXML);
		
		return documentToString(document);
	}
	
	/**
	 * 서명 대상이 되는 정규화된 ds:SignedInfo 부분을 리턴하기
	 * @param document 전자세금계산서 원문
	 * @return 정규화된 'ds:SignedInfo' 바이트
	 * @throws Exception
	 */
	public byte[] signOriginal(Document document) throws Exception
	{
		// Canonicalizing and parsing again gives the same DOM shape at signing and at
		// verification, so SignedInfo canonicalizes to the same bytes at both points.
		String strXML = getStringDocument(document, true);
		//평문화 처리 
		document =  getDocumentXmlData(strXML);
		
        Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
        //c14n xml정규화 fix
        Node signedInfo = document.getElementsByTagName("ds:SignedInfo").item(0);
        // Only the first ds:SignedInfo is used, so a document with several signatures has only the
        // first one's SignedInfo signed or checked.
        return c14n.canonicalizeSubtree(signedInfo);
	}
	
	/**
	 * XML문서 서명 부분 가리킴
	 * 
	 * @param document 전자세금계산서 원문에 서명을 추가할 문서 객체
	 * @param query 서명 SignedInfo 부분
	 * @throws Exception
	 */
	private Document sign(Document document, String query, String password) throws Exception
	{
		// The bytes signed are the canonical SignedInfo from signOriginal; verify recomputes them
		// through the same method.
		byte[] outputBytes = signOriginal(document);
		
		int nRet = 0;
		SignedData = null;
		
		try {
			// Reloads sPrifilebuf from disk, so getRandom afterwards uses this key.
			sPrifilebuf = readFile(send_cert_path + "signPri.key");
			byte[] sCertfilebuf = readFile(send_cert_path + "signCert.der");
			
			Signer signer = new Signer();
			// The license path is given to the signer before signing, as it is to Certificate in
			// verify.
			signer.SetConfPath(this.license);
			nRet = signer.GetSignedDataP1Ex(sCertfilebuf,
					sCertfilebuf.length, sPrifilebuf, sPrifilebuf.length,
					password, outputBytes, outputBytes.length);
			// On a non-zero return the error fields are filled and null is returned, and
			// SignedData stays null.
			if (nRet != 0) {
				System.err.println("Error MSG : " + signer.errmessage);
				setError_msg(signer.errmessage);
				setError_code(signer.errcode);
				return null;
		}

			// An IOException from reading the files is printed and returns null; other exceptions
			// reach the caller.
			SignedData = new String(Base64Encode(signer.signedbuf));
		  
		} catch (IOException e) {
			System.err.println(e);
			return null;
		}  
		
		// The Base64 text is appended to the first ds:SignatureValue, which must exist and have no
		// text yet.
		document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(document.createTextNode(SignedData));
		
	    return document;
	}
	
	/**
	 * Holds the value from the most recent sign() call, or null if that call failed or none has
	 * run.
	 */
	public String getSignedData(){
		return SignedData;
	}
	
	/**
	 * 서명용 키에서 R값을 추출해 주는 메소드
	 * @return 추출된 R값
	 */
	public byte[] getRandom()
	{
		//R값 추출하기 
		PrivateKey privateKey = new PrivateKey();
		// R is extracted from the loaded private key with sendCertPassword. sPrifilebuf must
		// already be loaded, since its length is read here.
		int nRet = privateKey.GetRFromKey(sendCertPassword, sPrifilebuf, sPrifilebuf.length);
		if (nRet != 0) {
			System.err.print("R값 추출 에러메시지 : " + privateKey.errmessage);
			return null;
		}
		return privateKey.prikeybuf;
	}
	
	private byte[] getSoapAttachContent(SOAPMessage soapMsg) throws Exception
	{
		// Only the first attachment is read; any later ones are ignored.
		Iterator iterator = soapMsg.getAttachments();
		byte[] resultByte = null;
		AttachmentPart attachment = null;
		Object content = null;
		ByteArrayInputStream bais = null;
		
		// No attachment, or content that is neither a String nor a ByteArrayInputStream, gives
		// null, which verifySOAP treats as a message without an attachment.
		if (iterator.hasNext()) {
			attachment = (AttachmentPart) iterator.next();
			
			content = attachment.getDataHandler().getContent();
			
			// String content is turned into UTF-8 bytes, so the attachment digest in verifySOAP is
			// taken over those bytes.
			if (content instanceof String) {
				resultByte = ((String)content).getBytes("UTF-8");
			} else if (content instanceof ByteArrayInputStream) {
				bais = (ByteArrayInputStream) content;
				resultByte = bais.readAllBytes();
			}
		}
		
		if(bais != null)
			bais.close();
		
		return resultByte;
		
	}
		
	public Document getDocumentBySoapAttachContent(SOAPMessage soapMsg) throws Exception
	{
		// The first attachment is read as UTF-8 XML and parsed with the usual parser settings.
		byte[] result = getSoapAttachContent(soapMsg);
		return getDocumentXmlData(new String(result, "UTF-8"));
	}

	public ArrayList getResultValueByDocument(Document resultDocument, String searchRootTagname) throws Exception {
		
		// searchRootTagname must name an element in the document; only its first match is read.
		Node ResultDocumentNode = resultDocument.getElementsByTagName(searchRootTagname).item(0);
		
		NodeList nodeList = ResultDocumentNode.getChildNodes();
		// Starts a new list on each call, which XmlToString also appends to.
		arrayList = new ArrayList();
		for(int i=0; i < nodeList.getLength();i++)
		{
			if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				
				// Each direct element child gives a [name, text] pair; a ValidationDocument child
				// is instead expanded one level through XmlToString.
				if(!nodeList.item(i).getNodeName().equals("ValidationDocument"))
				{
					resultArrayStr = new String[2];
					resultArrayStr[0] =  nodeList.item(i).getNodeName();
					
					NodeList strNodeList = nodeList.item(i).getChildNodes();
					String strValue = "";
					Node childNode = null;
					for(int j=0; j < strNodeList.getLength();j++)
					{
						childNode = strNodeList.item(j);
						strValue = strValue + childNode.getNodeValue();
					}
					resultArrayStr[1] = strValue;
					arrayList.add(resultArrayStr);
				}
				else
					XmlToString(nodeList.item(i), nodeList.item(i).getNodeName());
					
			}
		}
		return arrayList;
	}
	
	/**
	 * 파일로부터 생성된 Soap메시지를 만들기 위한 코드
	 * @param filepath 파일의 경로 
	 * @return 생성된 SOAP 메시지
	 * @throws Exception
	 */
	public SOAPMessage getSOAPMsgFromFilepath(String filepath) throws Exception{
		
		// The whole file is read with one read call into a buffer sized by available().
		FileInputStream fis = new FileInputStream(filepath);
		byte[] sampleSoapBytes;
		try {
			sampleSoapBytes = new byte[fis.available()];
			fis.read(sampleSoapBytes);
		} finally {
			fis.close();
		}
		
		String sampleSoap = new String(sampleSoapBytes, "UTF-8");
		// The text starts just after "<SOAPPART>": the ten marker characters plus one more are
		// skipped. Without the marker, indexOf gives -1 and the cut starts at index 10.
		sampleSoap = sampleSoap.substring(sampleSoap.indexOf("<SOAPPART>") + 11);
		StringTokenizer st = new StringTokenizer(sampleSoap, "\r\n");
				
		// The first line after the cut is taken as the MIME boundary delimiter, and its leading
		// two characters ("--" in a multipart body) are removed to get the boundary value.
		String part = st.nextToken().substring(2);
		
		// The boundary is used to build a multipart/related Content-Type, so SAAJ can split the
		// SOAP part from the attachments.
		String content_type ="multipart/related; type=\"text/xml\"; boundary=\"" + part + "\"";
		
		MimeHeaders headers = new MimeHeaders();
		headers.addHeader("Content-Type", content_type);
		
		ByteInputStream in = new ByteInputStream(sampleSoap.getBytes("UTF-8"), sampleSoapBytes.length);
		MessageFactory messageFactory = null;
		try {
			messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// If MessageFactory creation throws, the exception is printed and messageFactory stays
		// null at this call.
		return messageFactory.createMessage(headers, in);
	}
	
	/**
	 * SOAP 응답 메시지 검증 함수
	 * @param soapMsg 검증할  SOAP 메시지
	 * @return 결과
	 */
	public boolean verifySOAP(SOAPMessage soapMsg) throws Exception{
		boolean result = true;
		boolean attached = false;
		int attacheIdx = 1;
		int bodyIdx = 0;
		
		Document document = SOAPMessagetoDocument(soapMsg);
		// The signer certificate comes from the first wsse:BinarySecurityToken; its text is joined
		// with line feeds removed.
		String user_cert = getNodeValue(document.getElementsByTagName("wsse:BinarySecurityToken").item(0));
		// The algorithm comes from the message's own certificate, so the hashes below use the
		// algorithm the sender's certificate names.
		int flag = getAlgorithem(Base64Decode(user_cert.getBytes("UTF-8"))); 
		
		//attache data에 대한 처리
		byte[] attachStrValue = getSoapAttachContent(soapMsg);
		String attchStrHashValue = "";
		
		if(attachStrValue != null)
		{
			attached = true;
			attchStrHashValue = getHash(attachStrValue, flag);
		}
		
		//body에 대한 처리
		String query = "not(ancestor-or-self::ds:Signature)";
		
		// At most two References are expected: the body one with URI "" or "#msgEnv", and the
		// attachment one with "cid:...". The indexes start as body 0, attachment 1.
		Node Reference0 = document.getElementsByTagName("ds:Reference").item(0);
		Node URI = Reference0.getAttributes().getNamedItem("URI");
		
		//Reference 태그는 2개만 설정하므로 
		//URI값이 ""가 아닌 것이 첨부문서임
		if(!URI.getNodeValue().equals(""))
		{
			// A first Reference with a non-empty URI switches to attachment 0, body 1. For
			// makeSoapData output ("#msgEnv" then "cid:...") the second check below switches back
			// to body 0, attachment 1.
			attacheIdx = 0;
			bodyIdx = 1; 
		}
		
		if(attached)
		{
			// For signedSOAP output, Reference 0 has URI "" and Reference 1 has "cid:...", so the
			// indexes end as body 0, attachment 1.
			Node Reference1 = document.getElementsByTagName("ds:Reference").item(1);
			URI = Reference1.getAttributes().getNamedItem("URI");
			
			if(!URI.getNodeValue().equals(""))
			{
				attacheIdx = 1;
				bodyIdx = 0; 
			}
		}
		
		// DigestValue elements are taken in document order, which matches the order of their
		// References.
		String strBodyDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(bodyIdx));
		
		
		String strAttachDigestValue = "";
		if(attached)
			strAttachDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(attacheIdx));
		
		// The body digest is recomputed over everything outside ds:Signature, the way both signing
		// methods computed it.
		byte[] xpathResult = getXPathResult(document, query);
		String strHashValue = getHash(xpathResult, flag);
		
		// The checks stop at the first failure: body digest, then attachment digest, and only when
		// both match is the signature checked.
		if(!strBodyDigestValue.equals(strHashValue))
		{
			System.err.println("soap digest value is not valid!");
			System.err.println(strHashValue);
			System.err.println(strBodyDigestValue);
			result = false;
		}
		else if(attached && !strAttachDigestValue.equals(attchStrHashValue))
		{
			System.err.println("attched digest value is not valid!");
			System.err.println(attchStrHashValue);
			System.err.println(strAttachDigestValue);
			result = false;
		}
		else
			result = verifySoap(document, user_cert);
		
		return result;
	}
	
	/**
	 * soap 문서에 대한 검증을 하는 부분
	 * @param document soap문서 
	 */
	private boolean verifySoap(Document document, String user_cert) throws Exception{
		
		boolean result = true;
		// Line feeds are removed from the signature text before Base64 decoding.
		String signeddata = getNodeValue(document.getElementsByTagName("ds:SignatureValue").item(0));
		Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		//c14n xml정규화 fix
		Node signedInfo = document.getElementsByTagName("ds:SignedInfo").item(0);
		// SignedInfo is canonicalized directly from the message DOM, as signedSOAP and
		// makeSoapData did, not through signOriginal.
		byte[] signedInfoBytes = c14n.canonicalizeSubtree(signedInfo);
		int nRet = 0;
		
		byte[] DecSignedData = null; 
		byte[] DecUserCert = null;
		
		// A failed decode returns false at once; failures in this method are only printed and
		// leave error_code and error_msg as they were.
		DecSignedData = Base64Decode(signeddata.getBytes("UTF-8"));
		if(DecSignedData == null) {
			System.err.println("서명값 Base64 Decode 결과 : 실패");
			result = false;
			return result;
		}

		DecUserCert = Base64Decode(user_cert.getBytes("UTF-8"));
		if(DecUserCert == null) {
			System.err.println("서명값 Base64 Decode 결과 : 실패");
			result = false;
		}
		else 
		{
			Verifier CVerifier = new Verifier();
			// 일반 서명 검증.
			nRet = CVerifier.VerSignedDataP1(DecUserCert, DecUserCert.length, DecSignedData, DecSignedData.length, signedInfoBytes, signedInfoBytes.length);
			if (nRet != 0) {
				System.err.println("signdata is not valid!");
				System.err.println("에러내용 : " + CVerifier.errmessage);
				System.err.println("에러내용 : " + CVerifier.errdetailmessage);
				System.err.println("에러코드 : " + CVerifier.errcode);
				result = false;
			}
			else
			{
				// A local Certificate is used, and setCertificate stores it in the field only when
				// info extraction succeeds.
				Certificate CCertificate = new Certificate();
				nRet = CCertificate.ExtractCertInfo(DecUserCert, DecUserCert.length);
				if (nRet == 0) {
					setCertificate(CCertificate);
				}
				// Certificate validation uses policy_oid and the configured verify_option, and
				// runs even when extraction above failed.
				nRet = CCertificate.ValidateCert(DecUserCert, DecUserCert.length, policy_oid, verify_option);
				if (nRet != 0) {
					System.err.println("certificate is not valid!");
					System.err.println("에러내용 : " + CCertificate.errmessage);
					System.err.println("에러코드 : " + CCertificate.errcode);
					result = false;
				} 
			}
		}
		
		return result;
	}
	
	/**
	 * 문서 객체를 가지고 XML에 대해서 검증하는 부분
	 * @param document XML 문서 객체  
	 * @throws Exception 실행시 발생하는 예외
	 */
	public boolean verifyXML(Document document) throws Exception{
		
		boolean result = true;
		
		//인증서, xpath, digestValue부분 가져오는 부분.
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		// The XPath expression comes from the document itself, so the digest is recomputed with
		// whatever query the signer stored.
		String query = getNodeValue(document.getElementsByTagName("ds:XPath").item(0));
		String strDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(0));
		
		// The algorithm comes from the embedded certificate, giving 1 or 2 for getHash.
		int flag = getAlgorithem(Base64Decode(user_cert.getBytes("UTF-8"))); 
		
		// getXPathResult binds the kec and ds prefixes before running the stored query over the
		// canonical document.
		byte[] xpathResult = getXPathResult(document, query);
		
		String strHashValue = getHash(xpathResult, flag);
		
		// Only when the digest matches is the signature checked, with the configured verify_option
		// as the validation option.
		if(!strDigestValue.equals(strHashValue))
		{
			System.err.println("digest value is not valid!");
			System.err.println(strHashValue);
			System.err.println(strDigestValue);
			result = false;
		}
		else
			result = verify(document, verify_option);
		
		return result;
	}

	/**
	 * 문서 객체를 가지고 XML에 대해서 검증하는 부분
	 * @param document XML 문서 객체  
	 * @throws Exception 실행시 발생하는 예외
	 */
	public boolean verifyXML(Document document, int flag) throws Exception{
		
		// Here flag is the certificate-validation option passed to verify, while the hash
		// algorithm alg is read from the certificate.
		boolean result = true;
		
		//인증서, xpath, digestValue부분 가져오는 부분.
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		String query = getNodeValue(document.getElementsByTagName("ds:XPath").item(0));
		String strDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(0));
		
		int alg = getAlgorithem(Base64Decode(user_cert.getBytes("UTF-8"))); 
		
		byte[] xpathResult = getXPathResult(document, query);
		
		String strHashValue = getHash(xpathResult, alg);
		
		if(!strDigestValue.equals(strHashValue))
		{
			System.err.println("digest value is not valid!");
			System.err.println(strHashValue);
			System.err.println(strDigestValue);
			
			// Each setError_msg call replaces the last one, so error_msg ends as the
			// "strDigestValue : ..." text.
			setError_msg("digest value is not valid!");
			setError_msg("strHashValue : " + strHashValue);
			setError_msg("strDigestValue : " + strDigestValue);
			result = false;
		}
		else
			result = verify(document, flag);
		
		return result;
	}

	
	/**
	 * 문서 객체를 가지고 XML에 대해서 검증하는 부분
	 * @param document XML 문서 객체  
	 * @throws Exception 실행시 발생하는 예외
	 */
	public boolean verifyXML2(Document document, int flag) throws Exception{
		
		boolean result = true;
		
		//인증서, xpath, digestValue부분 가져오는 부분.
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		String query = getNodeValue(document.getElementsByTagName("ds:XPath").item(0));
		String strDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(0));
		
		// Same digest check as verifyXML(Document,int); a mismatch is only printed, and a match
		// goes on to verify2.
		int alg = getAlgorithem(Base64Decode(user_cert.getBytes("UTF-8"))); 
		
		byte[] xpathResult = getXPathResult(document, query);
		
		String strHashValue = getHash(xpathResult, alg);
		
		if(!strDigestValue.equals(strHashValue))
		{
			System.err.println("digest value is not valid!");
			System.err.println(strHashValue);
			System.err.println(strDigestValue);
			result = false;
		}
		else
			result = verify2(document, flag);
		
		return result;
	}
	
	/**
	 * xpath 쿼리로 가리킨 부분을 정규화하여 리턴해 주는 부분
	 * @param document XML 문서 객체
	 * @param query xpath부분
	 * @return 쿼리 부분에 대한 변환 결과 바이트
	 * @throws Exception 쿼리부분을 가리키는 과정에서 예외처리
	 */
	private byte[] getXPathResult(Document document, String query)	throws Exception {
		// xml Signature Element 생성
		Element canonElem = XMLUtils.createElementInSignatureSpace(document,
				"CanonicalizationMethod");
		canonElem.setAttributeNS(null, "Algorithm", 
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		// A throwaway XMLSignature is built on the document only so the Transforms run in the
		// library's signature context; it is not inserted into the document.
		SignatureAlgorithm signatureAlgorithm = new SignatureAlgorithm(
				document, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		XMLSignature xmlsignature = new XMLSignature(document, null,
				signatureAlgorithm.getElement(), canonElem);

		// 서명하고자 하는 부분을 쿼리를 통해서 가리키기
		Transforms transforms = new Transforms(document);

		XPathContainer xPathContainer = new XPathContainer(document);
		// The kec and ds prefixes are bound for XPath evaluation, so stored queries that use them
		// can be resolved.
		xPathContainer.setXPathNamespaceContext("xmlns:kec", kecNameSpace);
		xPathContainer.setXPathNamespaceContext("xmlns:ds", dsXMLNS);
		xPathContainer.setXPath(query);

		// Add Transform
		transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		// Same transform order as signing: C14N first, then the XPath filter.
		transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116",
				xPathContainer.getElementPlusReturns());

		// The sha1 identifier here does not affect the returned bytes; callers hash them with
		// getHash using the certificate's algorithm.
		xmlsignature
				.addDocument("", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");

		// The input is the canonical serialization of the whole document, signature included, as
		// it was at signing time.
		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(
				document, true).getBytes("UTF-8"));

		XMLSignatureInput xpathResultIn = transforms.performTransforms(input);
		return xpathResultIn.getBytes();
	}
	
	/**
	 * 서명 검증 부분
	 * @param document 문서 객체
	 * @param flag 검증 정책 날짜 유효성 검증
	 * @return
	 * @throws Exception
	 */
	private boolean verify(Document document, int flag) throws Exception{
		
		// Reads the signature value and certificate from the first ds:SignatureValue and
		// ds:X509Certificate and rebuilds the signed bytes with signOriginal, as sign did.
		boolean result = true;
		//서명값 구하기
		String signeddata = getNodeValue(document.getElementsByTagName("ds:SignatureValue").item(0));
		
		//인증서 구하기
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		
		//서명시 정규화가 될수 있게 나옴
		byte[] signedInfoBytes = signOriginal(document);
		
		int nRet = 0;
		
		byte[] DecSignedData = null; 
		byte[] DecUserCert = null;
		
		// A failed signature decode returns false at once and leaves the error fields unchanged.
		DecSignedData = Base64Decode(signeddata.getBytes("UTF-8"));
		if(DecSignedData == null) {
			System.err.println("서명값 Base64 Decode 결과 : 실패");
			result = false;
			return result;
		}

		DecUserCert = Base64Decode(user_cert.getBytes("UTF-8"));
		if(DecUserCert == null) {
			System.err.println("인증서 Base64 Decode 결과 : 실패");

			result = false;
		}
		else 
		{
			Verifier CVerifier = new Verifier();
			
			// 아래는 일반 서명 검증구간
			nRet = CVerifier.VerSignedDataP1(DecUserCert, DecUserCert.length, DecSignedData, DecSignedData.length, signedInfoBytes, signedInfoBytes.length);
			// A signature failure copies the verifier's code and messages into the error fields
			// before returning false.
			if (nRet != 0) {
				System.err.println("signdata is not valid!");
				System.err.println("에러내용 : " + CVerifier.errmessage);
				System.err.println("에러내용 : " + CVerifier.errdetailmessage);
				System.err.println("에러코드 : " + CVerifier.errcode);
				setError_code(CVerifier.errcode);
				setError_msg("signdata is not valid!" + "==> Error MSG : " + CVerifier.errmessage + "\n" + CVerifier.errdetailmessage);
				result = false;
			}
			else
			{
				// Replaces the CCertificate field with a new instance even when extraction fails.
				CCertificate = new Certificate();
				nRet = CCertificate.ExtractCertInfo(DecUserCert, DecUserCert.length);
				if (nRet == 0) {
					setCertificate(CCertificate);
				}
				System.out.println("ValidateCert flag: " + flag);
				// The license path is set before validation, as it is for Signer in sign().
				CCertificate.SetConfPath(this.license);
				// flag is passed to ValidateCert as the validation option, so callers choose the
				// checks through verifyXML.
				nRet = CCertificate.ValidateCert(DecUserCert, DecUserCert.length, policy_oid, flag);
				System.out.println("ValidateCert flag: " + flag);
				if (nRet != 0) {
					System.err.println("certificate is not valid!");
					System.err.println("에러내용 : " + CCertificate.errmessage);
					System.err.println("에러코드 : " + CCertificate.errcode);
					setError_code(CCertificate.errcode);
					setError_msg("certificate is not valid!" + "==> Error MSG : " + CCertificate.errmessage + "\n" + CCertificate.errdetailmessage);
					result = false;
				} 
			}
		}
		
		return result;
	}
	/**
	 * 서명 검증 부분
	 * @param document 문서 객체
	 * @param flag 검증 정책 날짜 유효성 검증
	 * @return
	 * @throws Exception
	 */
	private boolean verify2(Document document, int flag) throws Exception{
		
		// Same steps as verify, except for the certificate validation call below.
		boolean result = true;
		//서명값 구하기
		String signeddata = getNodeValue(document.getElementsByTagName("ds:SignatureValue").item(0));
		
		//인증서 구하기
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		
		//서명시 정규화가 될수 있게 나옴
		byte[] signedInfoBytes = signOriginal(document);
		
		int nRet = 0;
		
		byte[] DecSignedData = null; 
		byte[] DecUserCert = null;
		
		DecSignedData = Base64Decode(signeddata.getBytes("UTF-8"));
		if(DecSignedData == null) {
			System.err.println("서명값 Base64 Decode 결과 : 실패");
			result = false;
			return result;
		}

		DecUserCert = Base64Decode(user_cert.getBytes("UTF-8"));
		if(DecUserCert == null) {
			System.err.println("인증서 Base64 Decode 결과 : 실패");
			result = false;
		}
		else 
		{
			Verifier CVerifier = new Verifier();
			
			// 아래는 일반 서명 검증구간
			nRet = CVerifier.VerSignedDataP1(DecUserCert, DecUserCert.length, DecSignedData, DecSignedData.length, signedInfoBytes, signedInfoBytes.length);
			if (nRet != 0) {
				System.err.println("signdata is not valid!");
				System.err.println("에러내용 : " + CVerifier.errmessage);
				System.err.println("에러내용 : " + CVerifier.errdetailmessage);
				System.err.println("에러코드 : " + CVerifier.errcode);
				setError_code(CVerifier.errcode);
				setError_msg("signdata is not valid!" + "==> Error MSG : " + CVerifier.errmessage + "\n" + CVerifier.errdetailmessage);
				result = false;
			}
			else
			{
				CCertificate = new Certificate();
				nRet = CCertificate.ExtractCertInfo(DecUserCert, DecUserCert.length);
				if (nRet == 0) {
					setCertificate(CCertificate);
				}
				System.out.println("ValidateCert flag: " + flag);
				System.out.println("CCertificate.ValidateCert(11)");
				// Here the literal 11 is passed as the validation option instead of flag, which is
				// only printed, and SetConfPath is not called first.
				nRet = CCertificate.ValidateCert(DecUserCert, DecUserCert.length, policy_oid, 11);
				System.out.println("ValidateCert flag: " + flag);
				if (nRet != 0) {
					System.err.println("certificate is not valid!");
					System.err.println("에러내용 : " + CCertificate.errmessage);
					System.err.println("에러코드 : " + CCertificate.errcode);
					setError_code(CCertificate.errcode);
					setError_msg("certificate is not valid!" + "==> Error MSG : " + CCertificate.errmessage + "\n" + CCertificate.errdetailmessage);
					result = false;
				} 
			}
		}
		
		return result;
	}
	
	/**
	 * CCertificate 변수를 세팅 
	 * @param certificate 인증서 클래스
	 */
	private void setCertificate(Certificate certificate){
		this.CCertificate = certificate;
	}
	
	/**
	 * CCertificate 반환 
	 * @return CCertificate 변수 값 반환
	 */
	public Certificate getCertificate(){
		// Returns the certificate from the last successful extraction, or null before one.
		return this.CCertificate;
	}
	
	/**
	 * count 반환 
	 * @return count 인덱스 값 반환
	 */
	public int getCount(){
		return this.count;
	}
	
	/**
	 * count 설정 
	 */
	public void setCount(int i){
		this.count = i;
	}
	
	/**
	 * MAX_CNT 반환 
	 * @return MAX_CNT 값 반환
	 */
	public int getMAX_CNT(){
		return this.MAX_CNT;
	}
	
	/**
	 * MAX_CNT 설정
	 */
	public void setMAX_CNT(int i){
		this.MAX_CNT = i;
	}
	
	/**
	 * sPrifilebuf 반환 
	 * @return  sPrifilebuf 값 반환
	 */
	public byte[] getsPrifilebuf(){
		// Returns the field itself, not a copy, so changes to the array affect later getRandom
		// calls.
		return this.sPrifilebuf;
	}
	
	/**
	 * sNPrilen 반환 
	 * @return  sNPrilen 값 반환
	 */
	public int getsNPrilen(){
		return this.sNPrilen;
	}
	
	
	/**
	 * 발송용 인증서 비밀번호 설정 
	 */
	public void setSendCertPassword(String sendCertPassword){
		// Changing the password or path takes effect on the next signing call, since each one
		// rereads the files.
		this.sendCertPassword = sendCertPassword;
	}
	
	/**
	 * 발송용 인증서 경로 설정 
	 */
	public void setSend_cert_path(String send_cert_path){
		this.send_cert_path = send_cert_path;
	}
	
	/**
	 * 발송용 인증서 비밀번호 반환 
	 * @return  sendCertPassword 값 반환
	 */
	public String getSendCertPassword(){
		return this.sendCertPassword;
	}
	
	/**
	 * 발송용 인증서 경로 반환 
	 * @return  send_cert_path 값 반환
	 */
	public String getSend_cert_path(){
		return this.send_cert_path;
	}
	
	/**
	 * 수신용 인증서 경로 반환 
	 * @return  recv_cert_path 값 반환
	 */
	public String getRecv_cert_path(){
		return this.recv_cert_path;
	}

	/**
	 * 원문 데이터  ArrayList 반환 
	 * @return ArrayList 원본데이터  arrayList 값 반환
	 */
	public ArrayList getOriginXmlArrayList() {
		return this.originXmlArrayList;
	}

	/**
	 * 원문 데이터  ArrayList 설정 
	 */
	public void setOriginXmlArrayList(ArrayList originXmlArrayList) {
		this.originXmlArrayList = originXmlArrayList;
	}
	
	/**
	 * 에러코드 반환 
	 * @return error_code 값 반환
	 */
	public int getError_code() {
		return this.error_code;
	}
	
	/**
	 * 에러코드 설정 
	 */
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}
		
	/**
	 * 에러메시지 반환 
	 * @return error_msg 값 반환
	 */
	public String getError_msg() {
		return this.error_msg;
	}
	
	/**
	 * 에러메시지 설정 
	 */
	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
	
	/**
	 * XML data치환
	 */
	public static String replaceXMLData(String data) {
		// A null input gives the empty string.
		String temp = data;
		
		if(temp != null) {
			// & is replaced first so the entities added afterwards are not escaped again; "a<b"
			// gives "a&lt;b", while an input "&lt;" gives "&amp;lt;".
			temp = temp.replaceAll("&", "&amp;");
			temp = temp.replaceAll("<", "&lt;");
			temp = temp.replaceAll(">", "&gt;");
			temp = temp.replaceAll("'", "&apos;");
			temp = temp.replaceAll("\"", "&quot;");
		}
		else
			temp = "";
		
		return temp;
	}
	
	/**
	 * Cuts text to nLength width units, counting an ASCII character as 1 and a byte with the high
	 * bit set as 2 while stepping 3 UTF-8 bytes. The cut can start near szKey, nPrev width units
	 * before it.
	 */
	public static String strCut(String szText, String szKey, int nLength, int nPrev, boolean isNotag, boolean isAdddot) {
		String r_val = szText;
		int oF = 0, oL = 0, rF = 0, rL = 0;
		int nLengthPrev = 0;
		Pattern p = Pattern.compile("<(/?)([^<>]*)?>", Pattern.CASE_INSENSITIVE); // 태그제거 패턴
		if (isNotag) {
			// With isNotag, everything matching <...> is removed before measuring.
			r_val = p.matcher(r_val).replaceAll("");
		}
		r_val = r_val.replaceAll("&amp;", "&");
		// The regex removes each "!/", CR, LF and "&nbsp;".
		r_val = r_val.replaceAll("(!/|\r|\n|&nbsp;)", ""); 
		try {
			byte [] bytes = r_val.getBytes("UTF-8"); // 바이트로 보관
			// x부터 x개" ANSI 는 2Byte, UTF-8 은 3Byte로 계산
			// 한글이 2Byte가 아니다! 조심 또 조심!!!
			if(szKey != null && !szKey.equals("")) {
				// The key's character index is turned into an MS949 byte count and moved back by
				// nPrev, never below 0; a missing key starts at 0.
				nLengthPrev = (r_val.indexOf(szKey) == -1) ? 0 : r_val.indexOf(szKey); // 위치찾기
				nLengthPrev = r_val.substring(0, nLengthPrev).getBytes("MS949").length; // 앞에서부터 위치까지의 길이를 byte로 구함
				nLengthPrev = (nLengthPrev - nPrev >= 0) ? nLengthPrev - nPrev : 0; // 좀 앞부분부터 가져오도록...
			}
			int j = 0;
			if (nLengthPrev > 0) { // 시작 위치가 있으면 그 위치를 찾는다.
				while (j < bytes.length)
				{
					// A byte with the high bit set is taken as the start of a 3-byte character,
					// such as Hangul, with width 2; other bytes are ASCII with width 1.
					if ((bytes[j] & 0x80) != 0) {
						oF += 2;
						rF += 3;
						// UTF-8 에서 한국어는 3Byte
						if (oF + 2 > nLengthPrev) {
							break;
						}
						j = j + 3;
					}
					else {
						if (oF + 1 > nLengthPrev) {
							break;
						}
						++oF;
						++rF;
						j++;
					}
				}
			}
			// ~x개 가져온다.
			j = rF;
			// Collects characters from byte offset rF until adding one would go past nLength width
			// units.
			while (j < bytes.length)
			{
				if ((bytes[j] & 0x80) != 0) {
					if (oL + 2 > nLength) {
						break;
					}
					oL += 2;
					rL += 3;
					j = j + 3;
				}
				else {
					if (oL + 1 > nLength) {
						break;
					}
					++oL;
					++rL;
					j++;
				}
				
				// Rebuilt after each character is accepted, so the value kept is from the last
				// complete step. If no character fits, the cleaned full text is returned.
				r_val = new String(bytes, rF, rL, "UTF-8");

				// Dots are added when at least three more bytes follow. Example: "가나다abc" with
				// nLength 5 keeps "가나" (width 4, 6 bytes); 6 + 3 <= 12 gives "가나...".
				if (isAdddot && rF + rL + 3 <= bytes.length) {
					// ... 붙이기
					r_val += "...";
				}
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return r_val;
	}
	
	/**
	 * 해당 문자열의 ANSI 문자열의 길이를 반환
	 * @param nText
	 * @return
	 */
	public static int getStringLength(BigInteger nText) {
		// The number's decimal text is measured; every character is ASCII, so the result equals
		// the digit count plus any minus sign.
		return getStringLength(String.valueOf(nText));
	}
	
	/**
	 * 해당 문자열의 ANSI 문자열의 길이를 반환 (소수점 이하 2자리 까지만 검증)
	 * @param nText
	 * @return
	 */
	public static int getStringLength(String nText, int d) {
		// parseDouble only checks the text and throws NumberFormatException for non-numeric input;
		// its value is not used.
		Double.parseDouble(nText);
		
		String sText2 = "";
		// The text after the first dot is the fraction part; "12.345" has three digits and returns
		// the sentinel 9999, while "12.34" returns 5.
		StringTokenizer st = new StringTokenizer(nText, ".");
				
		if(st.hasMoreElements()) {
			st.nextToken();
			if(st.hasMoreElements()) {
				sText2 = st.nextToken();
			}
		}
		
		if(sText2 != null && sText2.length() > 2) {
			return 9999;
		} else {
			return getStringLength(nText);
		}
	}
	
	
	/**
	 * 해당 문자열의 ANSI 문자열의 길이를 반환
	 * @param nText
	 * @return
	 */
	public static int getStringLength(long nText) {
		return getStringLength(String.valueOf(nText));
	}
	
	/**
	 * 해당 문자열의 ANSI 문자열의 길이를 반환
	 * @param szText
	 * @return
	 */
	public static int getStringLength(String szText) {
		// A null input gives 0.
		if(szText == null) return 0;
		
		String r_val = szText;
		int oF = 0, oL = 0, rF = 0, rL = 0;
		int nLengthPrev = 0;
		r_val = r_val.replaceAll("&amp;", "&");
		// The same cleanup as strCut, so "&amp;" counts as one character.
		r_val = r_val.replaceAll("(!/|\r|\n|&nbsp;)", ""); 
		try {
			byte [] bytes = r_val.getBytes("UTF-8"); // 바이트로 보관
			// x부터 x개 " ANSI 는 2Byte, UTF-8 은 3Byte로 계산
			// 한글이 2Byte가 아니다! 조심 또 조심!!!

			int j = 0;
			// nLengthPrev is always 0 here, so this block never runs and rF stays 0.
			if (nLengthPrev > 0) { // 시작 위치가 있으면 그 위치를 찾는다.
				while (j < bytes.length)
				{
					if ((bytes[j] & 0x80) != 0) {
						oF += 2;
						rF += 2;
						// UTF-8 에서 한국어는 3Byte
						if (oF + 2 > nLengthPrev) {
							break;
						}
						j = j + 3;
					}
					else {
						if (oF + 1 > nLengthPrev) {
							break;
						}
						++oF;
						++rF;
						j++;
					}
				}
			}
			// ~x개 가져온다.
			j = rF;
			while (j < bytes.length)
			{
				// Width is 2 for a byte with the high bit set, skipping 3 bytes, and 1 for ASCII;
				// "가a" gives 3.
				if ((bytes[j] & 0x80) != 0) {
					oL += 2;
					rL += 2;
					j = j + 3;
				}
				else {
					++oL;
					++rL;
					j++;
				}
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// rF is 0, so the total width rL is returned.
		return rL - rF;
    }

	/*
	 * SignForm에 맞는 알고리즘 결정
	 *    1: RSA 전자서명
	 *    2: RSA 전자서명(SHA256)
	 */
	private int getAlgorithem(byte[] certBuf)
	{
		// Defaults to 1, which is also returned when certificate info cannot be extracted.
		int i = 1;
		
		Certificate cert = new Certificate();
		int nRet = cert.ExtractCertInfo(certBuf, certBuf.length);	
		if (nRet == 0) {
			// Either of these two signatureAlgId values gives 2; every other value gives 1.
			// Callers therefore only ever get 1 or 2.
			if("SHA256WithRSAEncryption".equals(cert.signatureAlgId) || "1.2.840.113549.1.1.11".equals(cert.signatureAlgId)){
				i = 2;
			} else if("sha1 With RSAEncryption".equals(cert.signatureAlgId)){
				i = 1;
			} else {
				i = 1;
			}
		}
		return i;
	}
	
	/**
	 * Joins the values of all direct children, usually text, and removes line feeds, so Base64
	 * split over several lines is read as one string.
	 */
	private String getNodeValue(Node parentNode)
	{
		NodeList list = parentNode.getChildNodes();
		String nodeValue = "";
		Node node = null;
		
		for(int j=0; j < list.getLength();j++)
		{
			node = list.item(j);
			
			// Only "\n" is removed; carriage returns stay in the value.
			nodeValue = nodeValue + node.getNodeValue().replaceAll("\n", "");
		}
		
		return nodeValue;
	}
	
	/**
	 * 전자세금계산서 원문 XML에 서명 구조를 추가하고 서명할 데이터를 만드는 함수
	 * @param document 전자세금계산서 원문
	 * @param certBuf 서명용 인증서
	 * @return 서명 대상이 되는 정규화된 'ds:SignedInfo' 바이트
	 * @throws Exception
	 */
	public byte[] makeSignature(Document document, byte[] certBuf) throws Exception
	{
		// First step of the external-signing flow: builds the signature structure in document and
		// returns the bytes to sign. addSignature then inserts the signature made outside this
		// class.
		int flag = getAlgorithem(certBuf);
		
		Element canonElem = XMLUtils.createElementInSignatureSpace(document,"CanonicalizationMethod");
		canonElem.setAttributeNS(null, "Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		SignatureAlgorithm signatureAlgorithm = null;
		if(flag == 1)
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		else if(flag == 2)
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		
		NodeList nodelist = document.getElementsByTagName("TaxInvoice");
		NodeList nodelist2 = document.getElementsByTagName("TaxInvoiceDocument");
		Node TaxInvoiceNode = nodelist.item(0);
		Node TaxInvoiceDocumentNode = nodelist2.item(0);
		
		// The certificate bytes are written to a temporary file only so the X.509 factory can read
		// them from a stream; the file is deleted after parsing.
		String tempPath = System.getProperty("java.io.tmpdir");
		File tempDir = new File(tempPath);
		
		if(!tempDir.exists())
			tempDir.mkdir();
		
		// The suffix is "der" without a dot, so the name ends in the random part followed directly
		// by der.
		File file = File.createTempFile("signCert", "der", tempDir);
		
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(certBuf);
		fos.close();
		
		FileInputStream fis = new FileInputStream(file);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        java.security.cert.Certificate certificate = cf.generateCertificate(fis);
         
        if (!(certificate instanceof X509Certificate)) {
              System.out.println("Not an X.509 certificate");
        }
        
        X509Certificate  cert = (X509Certificate) certificate;
        fis.close();
        file.delete();
		
        XMLSignature xmlsignature = new XMLSignature(document, null, signatureAlgorithm.getElement(), canonElem);
        // The rest mirrors signXML: insert the Signature, compute the digest through the
        // transforms, write DigestValue and the XPath text.
        TaxInvoiceNode.insertBefore(xmlsignature.getElement(), TaxInvoiceDocumentNode);
		
		Transforms transforms = new Transforms(document);
		
		XPathContainer xPathContainer = new XPathContainer(document);
		xPathContainer.setXPath(xpath_query);
		
		//Add Transform
		transforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xPathContainer.getElementPlusReturns());
		
		if(flag == 1)
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
		else if(flag == 2)
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2001/04/xmlenc#sha256");	
		xmlsignature.addKeyInfo(cert.getPublicKey());
		xmlsignature.addKeyInfo(cert);
		
		// The digest covers the canonical document with the new Signature present, filtered by
		// xpath_query.
		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(document, true).getBytes("UTF-8"));	
		
	    XMLSignatureInput xpathResultIn = transforms.performTransforms(input);      
		String strHashValue = getHash(xpathResultIn.getBytes(), flag);

		Node digestValue = document.getElementsByTagName("ds:DigestValue").item(0);
		digestValue.appendChild(document.createTextNode(strHashValue));
		
		Node XPath = document.getElementsByTagName("ds:XPath").item(0);
	    Node textNode = XPath.getFirstChild();
	    // The ds:XPath element must already have a text child, which getElementPlusReturns
	    // supplies; its value is replaced with the query.
	    textNode.setNodeValue(xpath_query);
	    
	   // Returns the canonical SignedInfo computed as verify will recompute it; the caller signs
	   // these bytes and passes the Base64 result to addSignature.
	   return signOriginal(document);
	}
	
	/**
	 * signData must be the Base64 signature over the bytes makeSignature returned for this same
	 * document.
	 */
	public Document addSignature(Document document, String signData) throws Exception
	{
		// Appended to the first ds:SignatureValue, which makeSignature left empty.
		document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(document.createTextNode(signData));
		
	    // Serializes without the kec declaration and removes the CRLF after </ds:Signature>, as
	    // signXML does, so both flows give the same text.
	    String strXML = getStringDocument(document);
		// 서명 태그와 TaxInvoiceDocument 태그 사이의 줄바꿈 제거
		strXML = strXML.replaceAll("</ds:Signature>\r\n<TaxInvoiceDocument>", "</ds:Signature><TaxInvoiceDocument>");
		
		// Returns a newly parsed Document, not the one passed in.
		document =  getDocumentXmlData(strXML);
		
	  return document;
	}
}

/*
 * Builds, signs, packages, encrypts and verifies tax invoice XML documents and the SOAP messages
 * that carry them, using the fendetra classes for hashing, Base64, signing, envelope encryption
 * and certificate checks, and Apache XML Security for canonicalization and XPath transforms. The
 * constructors and setProperties load key and certificate bytes, paths, the XPath query and
 * validation options into fields that later calls share. A send sequence fits the method
 * signatures: signXML per invoice, packaging to BER-encode the signed documents with their R
 * values, encData to envelope the package, then setSendSOAPData with makeSoapData, or
 * makeSoapDataArray followed by signedSOAP, to wrap it in a signed multipart SOAP message. On
 * receipt, verifySOAP checks messages and verifyXML checks invoices, and both must recompute
 * digests exactly as the signers did. Many failures print to standard error, record error_code and
 * error_msg, and return null or false instead of throwing.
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

import org.apache.xml.security.algorithms.SignatureAlgorithm;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.transforms.params.XPathContainer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instance fields carry state between calls: signer certificate and key bytes, the key password,
 * configuration from setProperties, the last extracted certificate, the last sign() result and the
 * last error, and later calls overwrite them without synchronization.
 */
public class TaxUtilBin {
	
	// 패키징 loop 용 변수 선언
	private int count = 0; // 현재 읽어온 file 인덱스
	/**
	 * count is set only by packaging and setCount, MAX_CNT only by the list constructor (the list
	 * size) and setMAX_CNT; both are read back through getters.
	 */
	private int MAX_CNT = 0; // 읽어온 전체 파일 개수
	// 개인키 관련 변수 선언
	private int sNPrilen = 0;
	/**
	 * Sender certificate (DER) and private key bytes, filled from send_cert_path in setProperties
	 * or by the signXML overloads; getAlgorithem, every signer and getRandom read them, so they
	 * must be set before any signing call.
	 */
	private byte[] signCertBuff, signPriBuff;
	// 설정 관련 변수 선언
	private String sendCertPassword,  recv_cert_path;
	/**
	 * Only stored by the constructor and its setter and returned by the getter; no method here
	 * iterates it.
	 */
	private ArrayList originXmlArrayList;
	/**
	 * SignedData is written only by sign() and read by getSignedData; signedSOAP and makeSoapData
	 * declare their own local SignedData, so their signatures never reach this field. xpath_query
	 * feeds signXML, makeSignature and, when non-empty, every XML digest check.
	 */
	private String license, SignedData, xpath_query, policy_oid, reference_cid;
	/**
	 * Validation option handed to ValidateCert by verifyXML(Document) and verifySoap; parsed from
	 * the verify_option property with default 1.
	 */
	private int verify_option;
	// Error 관련 변수 선언
	private int error_code = 0;
	/**
	 * error_code and error_msg keep the last failure reported through the setters; nothing in this
	 * class clears them on success, so they are meaningful only after a null or false result.
	 */
	private String error_msg = "";
	
	// XML 스키마 네임 스페이스 변수
	private final String kecNameSpace = "urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0";
	// OperationType 변수 선언
	public final String OperationTypeSubmit = "01";
	/**
	 * Operation codes, compared with equals against SOAPData values and setSendSOAPData arguments;
	 * together with the MessageType codes they select the wsa:Action and the body layout.
	 */
	public final String OperationTypeRecvAck = "02";
	public final String OperationTypeRequest = "03";
	public final String TaxInvocieXMLVersion = "3.0"; // kec 전용 dtd 버전 정보
	public final String MessageTypeRequest = "01";
	public final String MessageTypeResponse = "02";
	// WSA_ACTION_URI 변수 선언
	private final String kec_url = "http://www.kec.or.kr/standard/Tax/";
	/**
	 * Each action URI is kec_url plus the operation name; setSendSOAPData picks one per
	 * OperationType and MessageType pair and the message builders write it into wsa:Action.
	 */
	public final String TaxInvoiceSubmit = kec_url + "TaxInvoiceSubmit"; // 전자세금계산서 발급요청
	public final String TaxInvoiceRecvAck = kec_url + "TaxInvoiceRecvAck"; // 전자세금계산서 발급 수신응답
	public final String ResultsSubmit = kec_url + "ResultsSubmit"; // 전자세금계산서 진위확인결과 제출요청
	public final String ResultsRecvAck = kec_url + "ResultsRecvAck"; // 전자세금계산서 진위확인결과 수신응답
	public final String ResultsReqSubmit = kec_url + "ResultsReqSubmit"; // 전자세금계산서 진위확인결과 요청
	public final String ResultsReqRecvAck = kec_url + "ResultsReqRecvAck"; // 전자세금계산서 진위확인결과 요청 수신응답
	
	// SOAP 스키마 네임 스페이스 변수 선언
	private final String wsaXMLNS = "http://www.w3.org/2005/08/addressing";
	/**
	 * The same base URL is the kec prefix namespace inside SOAP headers, distinct from
	 * kecNameSpace, which is bound for XPath queries over invoice XML.
	 */
	private final String kecXMLNS = kec_url;
	private final String dsXMLNS = "http://www.w3.org/2000/09/xmldsig#";
	private final String wsseXMLNS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private final String wsuXMLNS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	private final String xsdXMLNS = "http://www.w3.org/2001/XMLSchema";
	private final String xsiXMLNS = "http://www.w3.org/2001/XMLSchema-instance";
	private final String SOAPXMLNS = "http://schemas.xmlsoap.org/soap/envelope/";
	
	// SOAP 정규화 알고리즘
	private final String canonical = "http://www.w3.org/TR/xml-c14n";
	
	/**
	 * Certificate details from the last verify, verify2 or verifySoap run; verify and verify2
	 * assign this field directly before extraction, so it can hold an object whose ExtractCertInfo
	 * call did not succeed.
	 */
	private Certificate CCertificate = null;
	/**
	 * Scratch state for getResultValueByDocument and XmlToString; arrayList is replaced at the
	 * start of every getResultValueByDocument call and each row gets a fresh two-element array.
	 */
	private ArrayList arrayList = null;
	private String resultArrayStr[] = null;
	// 알고리즘 구분 관련 상수 추가
	private final int HS_ALGID_SHA1 = 2;
	/**
	 * Algorithm ids passed to Hash.SetHashAlgorithm; getHash maps flag 1 to HS_ALGID_SHA1 and flag
	 * 2 to HS_ALGID_SHA256.
	 */
	private final int HS_ALGID_SHA256 = 3;
	
	// 생성자
	public TaxUtilBin(ArrayList originXmlArrayList, Properties prop) throws Exception {
		// Apache XML Security is initialized before any Canonicalizer, Transforms or XMLSignature
		// use in the methods below.
		org.apache.xml.security.Init.init();
		this.originXmlArrayList = originXmlArrayList;
		this.MAX_CNT = originXmlArrayList.size();
		setProperties(prop);
	}
	
	// 생성자
	public TaxUtilBin(Properties prop) throws Exception{
		// Same setup as the list constructor, but originXmlArrayList stays null and MAX_CNT stays
		// zero.
		org.apache.xml.security.Init.init();
		setProperties( prop );
	}
	
	/**
	 * Every setting has an empty-string default, so getProperty never returns null here and trim()
	 * cannot fail; krStr returns its input unchanged.
	 */
	private void setProperties(Properties prop) throws Exception {
		xpath_query = krStr(prop.getProperty("xpath_query", "").trim()); 
		policy_oid = krStr(prop.getProperty("policy_oid", "").trim());
		
		// The directory is concatenated directly with the file names, so it must end with a
		// separator, e.g. certs/ gives certs/signPri.key and certs/signCert.der; an empty value
		// leaves both buffers null until a signXML overload fills them.
		String send_cert_path = krStr( prop.getProperty( "send_cert_path" , "" ).trim() );
		if( send_cert_path != null && send_cert_path.length() > 0 ) {
			signPriBuff = readFile( send_cert_path + "signPri.key" );
			signCertBuff = readFile( send_cert_path + "signCert.der" );
		}
		sendCertPassword = krStr(prop.getProperty("send_cert_password", "").trim()); 
		reference_cid = krStr(prop.getProperty("reference_cid", "").trim());
		
		recv_cert_path = krStr(prop.getProperty("recv_cert_path", "").trim());
		
		license = krStr(prop.getProperty("license", "").trim());
		
		// Defaults to 1 when absent; non-numeric text makes Integer.parseInt throw, which fails
		// the constructor.
		verify_option = Integer.parseInt( krStr(prop.getProperty("verify_option", "1").trim()) );
	}
	
	/**
	 * Left-pads name with padchar up to padleng characters, e.g. ("7", "0", 3) gives 007 and
	 * ("42", "0", 3) gives 042. When name is longer than padleng only its first character is
	 * removed and no padding is added, so ("1234", "0", 3) gives 234.
	 */
	public static String formatLPadding(String name, String padchar, int padleng) {
	    String lpaddingStr = "";

	    if(name.length() > padleng) {
		name = name.substring(1);
	    }
	    
	    for(int i=name.length();i < padleng;i++) {
		lpaddingStr += padchar;
	    }
	    lpaddingStr += name;

	    return (lpaddingStr);
	}
    
	/**
	 * 수신자 인증서로 전송자료를 전자봉투 암호화 한다.
	 * @param byteTaxInvoicePack 전자세금계산서 데이터
	 * @return byte[] 암호화된 바이트 형식의 전자세금계산서 자료
	 * @throws Exception eTax Exception
	 */
	public byte[] encData(byte byteTaxInvoicePack[]) throws Exception{
		
		// The receiver's kmCert.der is read from recv_cert_path, which must end with a separator;
		// a missing file makes readFile throw rather than return null.
		byte rCertfilebuf[] = readFile(recv_cert_path + "kmCert.der");
		
		Encrypt encrypt = new Encrypt();
		
		// On a non-zero result the library error is printed, copied into error_code and error_msg,
		// and null is returned instead of enveloped bytes.
		int nRet = encrypt.EncEnvelopedData(rCertfilebuf, rCertfilebuf.length, byteTaxInvoicePack , byteTaxInvoicePack.length);
		if( nRet != 0 ){
			System.err.println("암호화1 에러내용 : " + encrypt.errmessage );
			System.err.println("암호화1 에러코드 : " + encrypt.errcode );
			this.setError_msg( encrypt.errmessage );
			this.setError_code( encrypt.errcode );
			return null;
		}
		
		return encrypt.envelopedbuf;
	}
	
	/**
	 * 해쉬값을 구한다
	 * @param byte[] envelopedbuf : 원문
	 * @param int    flag         : 알고리즘 종류
	 * @return String              : 원문 해쉬
	 */
	private String getHash( byte[] envelopedbuf , int flag ) {
		
		// A fresh Hash per call keeps the algorithm choice local; flags 1 and 2 come from
		// getAlgorithem, and any other value skips SetHashAlgorithm and leaves the Hash object's
		// own setting.
		Hash hash = new Hash();
		// 원문
		int nRet = 0;
		String strHashValue = "";
		
		if( flag == 1 ){
			hash.SetHashAlgorithm( HS_ALGID_SHA1 );
		} else if( flag == 2 ){
			hash.SetHashAlgorithm( HS_ALGID_SHA256 );
		}
		nRet = hash.GetHash( envelopedbuf , envelopedbuf.length );
		
		if( nRet == 0) {
			// The digest text is contentbuf decoded with the platform charset; on failure the
			// empty string is returned rather than null, so the string comparisons in the verify
			// methods still run.
			strHashValue = new String(hash.contentbuf );
		}
		
		return strHashValue;
	}
	
	//Base64 Encode
	private byte[] Base64Encode( byte[] content ){
		// Returns the library output or null on a non-zero result; Base64Decode below has the same
		// null-on-error contract, which verify, verify2 and verifySoap turn into a false result.
		Base64 CBase64 = new Base64();
		
		int nRet = CBase64.Encode(content, content.length);
		if(nRet == 0){
			return CBase64.contentbuf;
		}
		
		return null;
	}

	/**
	 * 인증서 Base64 Decode
	 * @param byte[] content     : 인증서 값 
	 * @return byte[] contentbuf : 디코딩 된 인증서 값
	 */
	private byte[] Base64Decode( byte[] content ){
		Base64 CBase64 = new Base64();
		
		int nRet = CBase64.Decode(content, content.length);
		if(nRet == 0){
			return CBase64.contentbuf;
		}
		
		return null;
	}

	// 서명 전 SOAP 메시지를 만들고 메시지, wsse:Security 요소, 첨부 데이터를 돌려준다.
	public ArrayList makeSoapDataArray(byte[] attachedEncData, SOAPData soapData) throws Exception {
		// SOAPMessageFactory Instance 생성
		MessageFactory mf = MessageFactory.newInstance();
		// SOAPMessage 생성
		SOAPMessage msg = mf.createMessage();
		
		// Builds the unsigned message: WS-Addressing and kec MessageHeader elements in the header,
		// a body chosen by operation and message type, and an empty wsse:Security that signedSOAP
		// later fills.
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope se = sp.getEnvelope();
		SOAPHeader sh = se.getHeader();
		SOAPBody poBody = se.getBody();
		
		//네임 스페이스 및 Prefix 정리  
		Name wsu_idName = SOAPFactory.newInstance().createName("Id", "wsu", wsuXMLNS);
		// Created once and reused for the wsu:Id values msgHeader and msgBody and for
		// xsi:schemaLocation on the envelope.
		Name xsi_schemaLocName = SOAPFactory.newInstance().createName("schemaLocation", "xsi", xsiXMLNS);
		
		// Header, body and envelope are renamed to the SOAP prefix with the SOAP-ENV declaration
		// dropped, and SOAP is then rebound to the envelope namespace; all eight prefixes used
		// later are declared once on the envelope.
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
		
		se.addAttribute(xsi_schemaLocName, "http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd");

		//SOAP Header 설정
		SOAPElement wsa_messageID = sh.addChildElement(new QName(wsaXMLNS, "MessageID", "wsa"));
		wsa_messageID.setValue(soapData.getWsaMessageID()); //RequestMessage일때 요청 MessageID(XML)Value 값으로 설정되고 ResponseMessage일때  응답 MessageID 값으로 설정됨.
		
		// wsa:RelatesTo is written only for a RecvAck response, the one pair for which
		// setSendSOAPData copies RelatesTo into SOAPData.
		if(soapData.getOperationType().equals(OperationTypeRecvAck) && soapData.getMessageType().equals(MessageTypeResponse)) {
			SOAPElement wsa_RelatesTo = sh.addChildElement(new QName(wsaXMLNS, "RelatesTo", "wsa"));
			wsa_RelatesTo.setValue(soapData.getWsaRelatesTo());
		}
		
		SOAPElement wsa_to = sh.addChildElement(new QName(wsaXMLNS, "To", "wsa"));
		wsa_to.setValue(soapData.getWsaTo());
		
		SOAPElement wsa_action = sh.addChildElement(new QName(wsaXMLNS, "Action", "wsa"));
		wsa_action.setValue(soapData.getWsaAction());
		
		SOAPElement messageHeader = sh.addChildElement(new QName(kecXMLNS, "MessageHeader", "kec")); 
		messageHeader.addAttribute(wsu_idName, "msgHeader");
		
		SOAPElement velement = messageHeader.addChildElement(new QName(kecXMLNS, "Version", "kec"));
		velement.setValue(TaxInvocieXMLVersion);
		
		SOAPElement from = messageHeader.addChildElement(new QName(kecXMLNS, "From", "kec"));
		SOAPElement partyID = from.addChildElement(new QName(kecXMLNS, "PartyID", "kec"));
		partyID.setValue(soapData.getFromPartyID());	
		SOAPElement partyName = from.addChildElement(new QName(kecXMLNS, "PartyName", "kec"));
		partyName.setValue(soapData.getFromPartyName());
		
		SOAPElement to = messageHeader.addChildElement(new QName(kecXMLNS, "To", "kec"));
		SOAPElement toPartyID = to.addChildElement(new QName(kecXMLNS, "PartyID", "kec"));
		toPartyID.setValue(soapData.getToPartyID());	
		SOAPElement toPartyName = to.addChildElement(new QName(kecXMLNS, "PartyName", "kec"));
		toPartyName.setValue(soapData.getToPartyName());
		
		// 연계사업자(ASP, value-added service provider)
		if(soapData.getOperationType().equals(OperationTypeSubmit)) {
			// kec:ReplyTo is added only for submit operations and sits between To and
			// OperationType in MessageHeader.
			SOAPElement replyTo = messageHeader.addChildElement(new QName(kecXMLNS, "ReplyTo", "kec"));
			replyTo.setValue(soapData.getReplyTo());
		}	    //생략가능
		
		SOAPElement operationType = messageHeader.addChildElement(new QName(kecXMLNS, "OperationType", "kec"));
		operationType.setValue(soapData.getOperationType());
		
		SOAPElement messageType = messageHeader.addChildElement(new QName(kecXMLNS, "MessageType", "kec"));
		messageType.setValue(soapData.getMessageType());
		
		SOAPElement timeStamp = messageHeader.addChildElement(new QName(kecXMLNS, "TimeStamp", "kec"));
		timeStamp.setValue(soapData.getTimeStamp());
		
		// Left empty here; signedSOAP appends the BinarySecurityToken and ds:Signature to this
		// same element object, which is why it is returned in the list.
		SOAPElement wsse_security = sh.addChildElement(new QName(wsseXMLNS, "Security", "wsse") );
		
		poBody.addAttribute(wsu_idName, "msgBody");
		
		// One body layout is chosen: submit request carries SubmitID, TotalCount, ReferenceID and
		// the attachment; RecvAck response carries RefResultID; Request request carries
		// RefSubmitID; any other pair leaves the body empty.
		if(soapData.getOperationType().equals(OperationTypeSubmit) && soapData.getMessageType().equals(MessageTypeRequest) ) {
			
			SOAPElement requestMessage = poBody.addChildElement(new QName(kecXMLNS, "RequestMessage", "kec"));	  //생략가능
			
			SOAPElement submitID = requestMessage.addChildElement(new QName(kecXMLNS, "SubmitID", "kec"));
			submitID.setValue(soapData.getSubmitID());
			
			SOAPElement totalCount = requestMessage.addChildElement(new QName(kecXMLNS, "TotalCount", "kec"));
			totalCount.setValue(soapData.getTotalCount());
			
			SOAPElement referenceID = requestMessage.addChildElement(new QName(kecXMLNS, "ReferenceID", "kec"));
			referenceID.setValue(soapData.getReferenceID());
			
			AttachmentPart attachment = msg.createAttachmentPart();
			// The Content-ID is ReferenceID, which setSendSOAPData reads from the same
			// reference_cid property that signedSOAP uses for its cid: reference URI.
			attachment.setRawContentBytes(attachedEncData, 0, attachedEncData.length, "application/octet-stream");
			attachment.setContentId(soapData.getReferenceID());		// cid는 Reference ContentId
			msg.addAttachmentPart(attachment);
			
		} else if(soapData.getOperationType().equals(OperationTypeRecvAck) && soapData.getMessageType().equals(MessageTypeResponse)) {
			
			SOAPElement responseMessage = poBody.addChildElement(new QName(kecXMLNS, "ResponseMessage", "kec"));	  //생략가능
			
			SOAPElement refResultID = responseMessage.addChildElement(new QName(kecXMLNS, "RefResultID", "kec"));
			refResultID.setValue(soapData.getRefResultID());
			
		} else if(soapData.getOperationType().equals(OperationTypeRequest) 
				&& soapData.getMessageType().equals(MessageTypeRequest) ) {
			
			SOAPElement requestMessage = poBody.addChildElement(new QName(kecXMLNS, "RequestMessage", "kec"));	  //생략가능
			
			SOAPElement refSubmitID = requestMessage.addChildElement(new QName(kecXMLNS, "RefSubmitID", "kec"));
			refSubmitID.setValue(soapData.getRefSubmitID());
			
		}
		
		// 메시지와 메시지 전자서명값을 담을 ArrayList aList 선언 후 SOAP Header에 BinarySecurityToken 부분 생성 이후까지 정보 리턴 
	    ArrayList aList = new ArrayList();
		// Index 0, 1 and 2 are a fixed contract with signedSOAP; a null third entry makes
		// signedSOAP sign without an attachment reference.
		aList.add(msg);
		aList.add(wsse_security);
		aList.add(attachedEncData);
		
		return aList;
		
	}
	
	/**
	 * Completes a message from makeSoapDataArray: adds the sender certificate token and a
	 * ds:Signature whose first reference (empty URI) digests the envelope outside ds:Signature and
	 * whose optional second reference digests the attachment bytes, then signs the canonical
	 * SignedInfo. The steps run in this order because each digest and the final signature must see
	 * the finished values of what they cover.
	 */
	public SOAPMessage signedSOAP(ArrayList aList) throws Exception {
		boolean boolAttach = false;
		
		SOAPMessage msg = (SOAPMessage)aList.get(0);
		SOAPElement wsse_security = (SOAPElement)aList.get(1);
		byte[] attachedEncData = (byte[])aList.get(2);
		
		//Certificate 정보를 추출하여 해쉬 알고리즘 분기 , signCertBuff 인증서 정보 + signPriBuff 개인키
		int flag = getAlgorithem(signCertBuff);
	    
	    // boolAttach depends only on whether the list carried bytes, not on whether the message
	    // holds an attachment part.
	    if(attachedEncData == null) {
	    	boolAttach = false;
	    } else {
	    	boolAttach = true;
	    }
		
	    //네임 스페이스 및 Prefix 정리  
		Name wsu_idName = SOAPFactory.newInstance().createName("Id", "wsu", wsuXMLNS);
		// Unqualified attribute names, so EncodingType, ValueType, Algorithm and URI are written
		// without a prefix.
		Name EncodingType = SOAPFactory.newInstance().createName("EncodingType");
	    Name ValueType = SOAPFactory.newInstance().createName("ValueType");
	    Name Algorithm = SOAPFactory.newInstance().createName("Algorithm");
	    Name URI = SOAPFactory.newInstance().createName("URI");
	    
	    // 공인인증서 정보 및 전자 서명 값을 설정하기 위한 SOAPElement 생성
	    SOAPElement wsa_binarySecurityToken = wsse_security.addChildElement(new QName(wsseXMLNS, "BinarySecurityToken", "wsse") );
	    wsa_binarySecurityToken.addAttribute(EncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
	    wsa_binarySecurityToken.addAttribute(ValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3");
	    wsa_binarySecurityToken.addAttribute(wsu_idName, "X509Token");
	    
	    // ds:Signature SOAPElement 생성
		SOAPElement ds_signature = wsse_security.addChildElement(new QName(dsXMLNS, "Signature", "ds"));
		
		// ds:Signature/ds:SignedInfo Element 생성
		SOAPElement ds_signedInfo = ds_signature.addChildElement(new QName(dsXMLNS, "SignedInfo", "ds"));
		// ds:Signature/ds:Signature/ds:SignatureValue Element 생성
		SOAPElement ds_signatureValue = ds_signature.addChildElement(new QName(dsXMLNS , "SignatureValue", "ds"));
		// ds:Signature/ds:KeyInfo Element 생성
		SOAPElement ds_keyInfo = ds_signature.addChildElement(new QName(dsXMLNS, "KeyInfo", "ds"));
		
		// ds:Signature/ds:KeyInfo/wsse:SecurityTokenReference Element 생성
		SOAPElement wsse_securityTokenReference = ds_keyInfo.addChildElement(new QName(wsseXMLNS, "SecurityTokenReference", "wsse"));
		// ds:Signature/ds:KeyInfo/wsse:SecurityTokenReference/wsse:Reference Element 생성
		SOAPElement wsse_reference = wsse_securityTokenReference.addChildElement(new QName(wsseXMLNS, "Reference", "wsse"));
		// KeyInfo refers to the token by its wsu:Id X509Token; verifySOAP reads the certificate
		// from the first wsse:BinarySecurityToken.
		wsse_reference.addAttribute(URI, "#X509Token");
		
		// ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod Element 생성
		SOAPElement ds_canonicalizationMethod = ds_signedInfo.addChildElement(new QName(dsXMLNS , "CanonicalizationMethod" , "ds"));
		ds_canonicalizationMethod.addAttribute(Algorithm, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		
		// ds:Signature/ds:SignedInfo/ds:SignatureMethod Element 생성
		SOAPElement ds_signatureMethod = ds_signedInfo.addChildElement(new QName(dsXMLNS , "SignatureMethod", "ds"));
		// getAlgorithem yields only 1 or 2, so one algorithm URI is always written, and the same
		// flag drives DigestMethod and getHash so the declared and computed algorithms agree.
		if( flag == 1 ) {
			ds_signatureMethod.addAttribute(Algorithm, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		} else if( flag == 2 ) {
			ds_signatureMethod.addAttribute(Algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		}
		
		// ds:Signature/ds:SignedInfo/ds:Reference Element 생성
		SOAPElement ds_reference = ds_signedInfo.addChildElement(new QName(dsXMLNS , "Reference", "ds"));
		ds_reference.addAttribute(URI,"");
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:Transforms Element 생성
		SOAPElement ds_transforms = ds_reference.addChildElement(new QName(dsXMLNS , "Transforms", "ds"));
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:Transforms/ds:Transform Element 생성
		SOAPElement ds_transform = ds_transforms.addChildElement(new QName(dsXMLNS, "Transform", "ds"));
		// The declared transforms are enveloped-signature then C14N; the digest value itself is
		// computed below through getXPathResult with query, not by the library from these
		// declarations.
		SOAPElement ds_transform3 = ds_transforms.addChildElement(new QName(dsXMLNS, "Transform", "ds"));
		// The filter keeps every node outside ds:Signature, so the still-empty DigestValue and
		// SignatureValue do not enter the envelope digest and filling them later does not change
		// it.
		String query = "not(ancestor-or-self::ds:Signature)";
		ds_transform.addAttribute(Algorithm, "http://www.w3.org/2000/09/xmldsig#enveloped-signature");
		ds_transform3.addAttribute(Algorithm, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestMethod Element 생성
		SOAPElement ds_digestMethod = ds_reference.addChildElement(new QName(dsXMLNS , "DigestMethod", "ds"));
		if( flag == 1 ) {
			ds_digestMethod.addAttribute(Algorithm, "http://www.w3.org/2000/09/xmldsig#sha1");
		} else if( flag == 2 ) {
			ds_digestMethod.addAttribute(Algorithm, "http://www.w3.org/2001/04/xmlenc#sha256");
		}
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestValue Element 생성 
		SOAPElement ds_digestValue = ds_reference.addChildElement(new QName(dsXMLNS , "DigestValue", "ds"));
		
		// The attachment reference hashes attachedEncData exactly as passed, the encrypted
		// package; verifySOAP hashes the first attachment's content the same way.
		if(boolAttach) {
			// ds:Signature/ds:SignedInfo Element 생성
			SOAPElement ds_reference2 = ds_signedInfo.addChildElement(new QName(dsXMLNS , "Reference", "ds"));
			ds_reference2.addAttribute( URI,  "cid:" + reference_cid); 

			// ds:Signature/ds:SignedInfo/ds:Reference/ds:Transforms Element 생성
			SOAPElement ds_transforms2 = ds_reference2.addChildElement(new QName(dsXMLNS , "Transforms", "ds"));
			
			// ds:Signature/ds:SignedInfo/ds:Reference/ds:Transforms/ds:Transform Element 생성
			SOAPElement ds_transform4 = ds_transforms2.addChildElement(new QName(dsXMLNS, "Transform", "ds"));
			ds_transform4.addAttribute(Algorithm, "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
			
			// ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestMethod Element 생성
			SOAPElement ds_digestMethod2 = ds_reference2.addChildElement(new QName(dsXMLNS , "DigestMethod", "ds"));
			if( flag == 1 ) {
				ds_digestMethod2.addAttribute(Algorithm, "http://www.w3.org/2000/09/xmldsig#sha1");
			} else if( flag == 2 ) {
				ds_digestMethod2.addAttribute(Algorithm, "http://www.w3.org/2001/04/xmlenc#sha256");
			}
			
			// ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestValue Element 생성 
			SOAPElement ds_digestValue2 = ds_reference2.addChildElement(new QName(dsXMLNS , "DigestValue", "ds"));
			
			// 암호화된 원문 해쉬값 설정
			String strHashValue2 = getHash(attachedEncData , flag);
			// The attachment digest is set before the message is converted, so it is already
			// present when SignedInfo is canonicalized.
			ds_digestValue2.setValue(strHashValue2);
		}
		
		// BinarySecurityToken 값 설정
		// 공인인증서 값을 Base 64 Encode
		int nRet = 0;
		String SignedData = null;
		String certData = "";
		// Any exception while encoding the certificate is printed and becomes a null return,
		// without touching error_code or error_msg.
		try {
			certData = new String(Base64Encode(signCertBuff));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The token is filled before the envelope digest because BinarySecurityToken sits beside
		// ds:Signature, not inside it, so it belongs to the hashed node set.
		wsa_binarySecurityToken.setValue(certData);
		
		// 메시지 전자서명(ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestValue Element Value) 설정
		Document doc = SOAPMessagetoDocument(msg); // 네임 스페이스 설정을 한 후에 SOAPMessage -> Document 형식으로 생성
		// SOAPMessagetoDocument returns a separate DOM copy; the digest is computed on the copy
		// and written back through the SOAPElement, because edits to doc would not reach msg.
		byte[] xpathResult = getXPathResult(doc, query);
		String strHashValue = getHash(xpathResult, flag);
		ds_digestValue.setValue(strHashValue);
		
		// msg 전자서명 설정 전에 값을 저장
		msg.saveChanges();
		
		//메시지 전자서명값 생성을 위하여 ds:Signature/ds:SignedInfo 부분을 추출한다.
		doc = SOAPMessagetoDocument(msg);
		Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		// The message is converted again after the DigestValues are set so the canonical
		// SignedInfo contains them; the lookup matches the qualified name, so it depends on the ds
		// prefix used above.
		Node signedInfo = doc.getElementsByTagName("ds:SignedInfo").item(0);
		byte[] signedInfoBytes = c14n.canonicalizeSubtree(signedInfo);
		
		//메시지 전자서명값 생성을 한다.
		try {
			Signer signer = new Signer();
			// Signs the canonical SignedInfo with the stored certificate, key and password; a
			// non-zero result records the signer error and returns null, leaving the message with
			// an empty SignatureValue.
			nRet = signer.GetSignedDataP1Ex(signCertBuff, signCertBuff.length, signPriBuff, signPriBuff.length, sendCertPassword, signedInfoBytes, signedInfoBytes.length);
			
			if(nRet != 0){
				System.err.println("에러메시지 : " + signer.errmessage );
				this.setError_msg( signer.errmessage );
				this.setError_code( signer.errcode );
				return null;
			}
			
			SignedData = new String(Base64Encode(signer.signedbuf));

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		ds_signatureValue.setValue(SignedData);
		// Called again so the message reflects the final SignatureValue before it is returned.
		msg.saveChanges();
		return msg;
	}

	/**
	 * 지정한 파일을 읽어들인다.
	 * @param filename 파일명
	 * @return byte[] 파일 내용
	 * @throws Exception 지정한 파일이 존재 하지 않을 경우
	 */
	private byte[] readFile(String filename) throws Exception {
		byte sFilebuf[] = null;
		FileInputStream fis = new FileInputStream(new File(filename));
		try {
			// Sizes the buffer from available() and issues a single read; the stream is closed in
			// finally even if reading throws.
			int sNlen = fis.available();
			sFilebuf = new byte[sNlen];
			fis.read(sFilebuf);
		} finally {
			fis.close();
		}
		return sFilebuf;
	}
	
	// Multipart 형식 전송 메시지를 생성한다.
	public SOAPMessage makeSoapData(byte[] attachedEncData, SOAPData soapData) throws Exception{
		// Builds and signs a multipart message in one call. Compared with makeSoapDataArray plus
		// signedSOAP, it sets wsu:Id msgEnv on the envelope, puts MessageHeader in the wsa
		// namespace with unqualified children, always writes the submit body fields and the
		// attachment, and its first reference carries URI #msgEnv. attachedEncData must be
		// non-null, since its length is read.
		SOAPElement wsse_security = null;
		//Certificate 정보를 추출하여 해쉬 알고리즘 분기, signCertBuff 인증서 정보 + signPriBuff 개인키
		int flag = getAlgorithem(signCertBuff);
		
		// SOAPMessageFactory Instance 생성
		MessageFactory mf = MessageFactory.newInstance();
		// SOAPMessage 생성
		SOAPMessage msg = mf.createMessage();
		
		SOAPPart sp = msg.getSOAPPart();
		SOAPEnvelope se = sp.getEnvelope();
		SOAPHeader sh = se.getHeader();
		SOAPBody poBody = se.getBody();
		
		//네임 스페이스 및 Prefix 정리  
		Name wsu_idName = SOAPFactory.newInstance().createName("Id", "wsu", wsuXMLNS);
		Name xsi_schemaLocName = SOAPFactory.newInstance().createName("schemaLocation", "xsi", xsiXMLNS);
		Name EncodingType = SOAPFactory.newInstance().createName("EncodingType");
	    Name ValueType = SOAPFactory.newInstance().createName("ValueType");
	    Name URI = SOAPFactory.newInstance().createName("URI");
	    Name ds_Algorithm = SOAPFactory.newInstance().createName("Algorithm");
	    Name ds_URI = SOAPFactory.newInstance().createName("URI");
	    
		sh.setPrefix("SOAP");
		sh.removeNamespaceDeclaration("SOAP-ENV");
		
		poBody.setPrefix("SOAP");
		poBody.removeNamespaceDeclaration("SOAP-ENV");
		
		se.setPrefix("SOAP");
		se.removeNamespaceDeclaration("SOAP-ENV");
		se.addNamespaceDeclaration("SOAP",       SOAPXMLNS);
		se.addNamespaceDeclaration("ds",         dsXMLNS);
		se.addNamespaceDeclaration("kec",        kecXMLNS);
		se.addNamespaceDeclaration("wsa",        wsaXMLNS);
		se.addNamespaceDeclaration("wsse",       wsseXMLNS);
		se.addNamespaceDeclaration("wsu",        wsuXMLNS);
		se.addNamespaceDeclaration("xsd",        xsdXMLNS);
		se.addNamespaceDeclaration("xsi",        xsiXMLNS);
		se.addAttribute(xsi_schemaLocName,       "http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd");
		// msgEnv names the envelope for the #msgEnv reference, while the digest is still computed
		// with the XPath filter that verifySOAP uses.
		se.addAttribute(wsu_idName,              "msgEnv");
		
		//SOAP Header 설정
		SOAPElement wsa_messageID = sh.addChildElement(new QName(wsaXMLNS, "MessageID", "wsa"));
		wsa_messageID.setValue(soapData.getWsaMessageID()); //RequestMessage일때 요청 MessageID(XML)Value 값으로 설정되고 ResponseMessage일때  응답 MessageID 값으로 설정됨.
		
		SOAPElement wsa_to = sh.addChildElement(new QName(wsaXMLNS, "To", "wsa"));
		wsa_to.setValue(soapData.getWsaTo());
		
		SOAPElement wsa_action = sh.addChildElement(new QName(wsaXMLNS, "Action", "wsa"));
		wsa_action.setValue(soapData.getWsaAction());
		
		// Children of this MessageHeader are added by local name only, and Version comes from the
		// tax_invoice_xml_version property through SOAPData instead of the TaxInvocieXMLVersion
		// constant.
		SOAPElement messageHeader = sh.addChildElement(new QName(wsaXMLNS, "MessageHeader", "wsa"));
		messageHeader.addAttribute(wsu_idName, "msgHeader");
		
		SOAPElement velement = messageHeader.addChildElement("Version");
		velement.setValue(soapData.getVersion());
		
		SOAPElement from = messageHeader.addChildElement("From");
		SOAPElement partyID = from.addChildElement("PartyID");
		partyID.setValue(soapData.getFromPartyID());
		SOAPElement partyName = from.addChildElement("PartyName");
		partyName.setValue(soapData.getFromPartyName());
		
		SOAPElement to = messageHeader.addChildElement("To");
		SOAPElement toPartyID = to.addChildElement("PartyID");
		toPartyID.setValue(soapData.getToPartyID());
		SOAPElement toPartyName = to.addChildElement("PartyName");
		toPartyName.setValue(soapData.getToPartyName());
		
		// For submit operations ReplyTo wraps the address in an Address child, unlike the flat
		// kec:ReplyTo of makeSoapDataArray.
		if(soapData.getOperationType().equals(OperationTypeSubmit)) {
			SOAPElement replyTo = messageHeader.addChildElement("ReplyTo");
			SOAPElement address = replyTo.addChildElement("Address");
			address.setValue(soapData.getReplyTo());
		}
		
		SOAPElement operationType = messageHeader.addChildElement("OperationType");
		operationType.setValue(soapData.getOperationType());
		
		SOAPElement messageType = messageHeader.addChildElement("MessageType");
		messageType.setValue(soapData.getMessageType());
		
		SOAPElement timeStamp = messageHeader.addChildElement("TimeStamp");
		timeStamp.setValue(soapData.getTimeStamp());
		
		poBody.addAttribute(wsu_idName, "msgBody");
		SOAPElement requestMessage = poBody.addChildElement("RequestMessage");
		SOAPElement submitID = requestMessage.addChildElement("SubmitID");
		submitID.setValue(soapData.getSubmitID());
		
		SOAPElement totalCount = requestMessage.addChildElement("TotalCount");
		totalCount.setValue(soapData.getTotalCount());
		
		SOAPElement referenceID = requestMessage.addChildElement("ReferenceID");
		referenceID.setValue(soapData.getReferenceID());
		// Appended after MessageHeader, so wsse:Security is the last header child in this layout.
		wsse_security = sh.addChildElement(new QName(wsseXMLNS, "Security", "wsse") );
		
		// 메시지 e-binpack에서 가공한 메시지를 암호화 하고 이를 AttachFile 형태로 붙임 
		AttachmentPart attachment = msg.createAttachmentPart();
		// The encrypted package becomes the single attachment part added here, with its Content-ID
		// taken from ReferenceID.
		attachment.setRawContentBytes(attachedEncData, 0, attachedEncData.length, "application/octet-stream");
		attachment.setContentId(soapData.getReferenceID());		// cid는 Reference ContentId
		msg.addAttachmentPart(attachment);
		
		// 공인인증서 정보 및 전자 서명 값을 설정하기 위한 SOAPElement 생성
		SOAPElement wsa_binarySecurityToken = wsse_security.addChildElement(new QName(wsseXMLNS, "BinarySecurityToken", "wsse"));
		wsa_binarySecurityToken.addAttribute(EncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
		wsa_binarySecurityToken.addAttribute(ValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3");
		wsa_binarySecurityToken.addAttribute(wsu_idName, "X509Token");
		
		 
		// ds:Signature SOAPElement 생성
		SOAPElement ds_signature = wsse_security.addChildElement(new QName(dsXMLNS, "Signature", "ds"));
		ds_signature.addNamespaceDeclaration("ds", dsXMLNS);
		
		// ds:Signature/ds:SignedInfo Element 생성
		SOAPElement ds_signedInfo = ds_signature.addChildElement(new QName(dsXMLNS , "SignedInfo", "ds"));
		
		// ds:Signature/ds:Signature/ds:SignatureValue Element 생성
		SOAPElement ds_signatureValue = ds_signature.addChildElement(new QName(dsXMLNS , "SignatureValue", "ds"));
		
		// ds:Signature/ds:KeyInfo Element 생성
		SOAPElement ds_keyInfo = ds_signature.addChildElement(new QName(dsXMLNS , "KeyInfo", "ds"));
		
		// ds:Signature/ds:KeyInfo/wsse:SecurityTokenReference Element 생성
		SOAPElement wsse_securityTokenReference = ds_keyInfo.addChildElement(new QName(wsseXMLNS, "SecurityTokenReference", "wsse"));
		
		// ds:Signature/ds:KeyInfo/wsse:SecurityTokenReference/wsse:Reference Element 생성
		SOAPElement wsse_reference = wsse_securityTokenReference.addChildElement(new QName(wsseXMLNS, "Reference", "wsse"));
		wsse_reference.addAttribute(URI, "#X509Token");
		
		// ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod Element 생성
		SOAPElement ds_canonicalizationMethod = ds_signedInfo.addChildElement(new QName(dsXMLNS , "CanonicalizationMethod" , "ds"));
		// canonical is only written as the declared algorithm text; the code canonicalizes with
		// ALGO_ID_C14N_OMIT_COMMENTS either way.
		ds_canonicalizationMethod.addAttribute(ds_Algorithm, canonical);
		
		// ds:Signature/ds:SignedInfo/ds:SignatureMethod Element 생성
		SOAPElement ds_signatureMethod = ds_signedInfo.addChildElement(new QName(dsXMLNS , "SignatureMethod", "ds"));
		if(flag == 1){
			ds_signatureMethod.addAttribute(ds_Algorithm, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		} else if( flag == 2) {
			ds_signatureMethod.addAttribute(ds_Algorithm, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		}
		
		// ds:Signature/ds:SignedInfo/ds:Reference Element 생성
		SOAPElement ds_reference = ds_signedInfo.addChildElement(new QName(dsXMLNS , "Reference", "ds"));
		ds_reference.addAttribute(ds_URI, "#msgEnv");
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:Transforms Element 생성
		SOAPElement ds_transforms = ds_reference.addChildElement("Transforms");
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:Transforms/ds:Transform Element 생성
		SOAPElement ds_transform = ds_transforms.addChildElement("Transform");
		ds_transform.addAttribute(ds_Algorithm, "http://www.w3.org/TR/xml-c14n#");
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestMethod Element 생성
		SOAPElement ds_digestMethod = ds_reference.addChildElement(new QName(dsXMLNS , "DigestMethod", "ds"));
		if( flag == 1 ) {
			ds_digestMethod.addAttribute(ds_Algorithm, "http://www.w3.org/2000/09/xmldsig#sha1");
		} else if( flag == 2 ) {
			ds_digestMethod.addAttribute(ds_Algorithm, "http://www.w3.org/2001/04/xmlenc#sha256");
		}
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestValue Element 생성 
		SOAPElement ds_digestValue = ds_reference.addChildElement(new QName(dsXMLNS , "DigestValue", "ds"));
		
		// ds:Signature/ds:SignedInfo Element 생성
		SOAPElement ds_reference2 = ds_signedInfo.addChildElement(new QName(dsXMLNS , "Reference", "ds"));
		// This layout always has the second reference, pointing at cid: plus reference_cid, with
		// its digest over attachedEncData.
		ds_reference2.addAttribute( ds_URI, "cid:" + reference_cid ); 
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:Transforms Element 생성
		SOAPElement ds_transforms2 = ds_reference2.addChildElement("Transforms");
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:Transforms/ds:Transform Element 생성
		SOAPElement ds_transform2 = ds_transforms2.addChildElement("Transform");
		ds_transform2.addAttribute(ds_Algorithm, "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#Attachment-Content-Signature-Transform");
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestMethod Element 생성
		SOAPElement ds_digestMethod2 = ds_reference2.addChildElement(new QName(dsXMLNS , "DigestMethod", "ds"));
		if( flag == 1 ) {
			ds_digestMethod2.addAttribute(ds_Algorithm, "http://www.w3.org/2000/09/xmldsig#sha1");
		} else if( flag == 2 ) {
			ds_digestMethod2.addAttribute(ds_Algorithm, "http://www.w3.org/2001/04/xmlenc#sha256");
		}
		
		// ds:Signature/ds:SignedInfo/ds:Reference/ds:DigestValue Element 생성 
		SOAPElement ds_digestValue2 = ds_reference2.addChildElement(new QName(dsXMLNS , "DigestValue", "ds"));
		
		// 암호화된 원문 해쉬값 설정
		String strHashValue = getHash(attachedEncData , flag);
		ds_digestValue2.setValue(strHashValue);
		// The token is set before the envelope digest because it lies outside ds:Signature and
		// therefore inside the hashed node set.
		wsa_binarySecurityToken.setValue(new String(Base64Encode(signCertBuff)));
		
		// 현재까지의 msg를 Document로 변환
		Document doc = SOAPMessagetoDocument(msg);
		
		//ds:SignedInfo 정규화
		Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		// 서명을 뺀 봉투의 다이제스트 (verifySOAP과 같은 방식)
		byte[] outputBytes = getXPathResult(doc, "not(ancestor-or-self::ds:Signature)");
		// Same filter as verifySOAP, so the receiver's recomputation over the envelope reproduces
		// this value.
		String hashValue = getHash(outputBytes,flag);
		// ds:Digest 값을 설정
		ds_digestValue.setValue(hashValue);
		
		// Converted again after both DigestValues are set so SignedInfo is canonicalized with them
		// in place.
		doc = SOAPMessagetoDocument(msg);
		Node signedInfo = doc.getElementsByTagName("ds:SignedInfo").item(0);
		byte[] signedInfoBytes = c14n.canonicalizeSubtree(signedInfo);
		
		// The canonical bytes are turned into a String with the platform charset and re-encoded as
		// UTF-8 for the signer.
		String signedInfoString = new String(signedInfoBytes);
		
		// 공인인증서 값을 Base 64 Encode
		int nRet = 0;
		String SignedData = null;
		String certData = "";
		
		try {
			certData = new String(Base64Encode(signCertBuff));
			
			Signer signer = new Signer();
			nRet = signer.GetSignedDataP1Ex(signCertBuff, signCertBuff.length, signPriBuff, signPriBuff.length, sendCertPassword, signedInfoString.getBytes("UTF-8"), signedInfoString.getBytes("UTF-8").length);
			
			if(nRet != 0){
				System.err.println("에러메시지 : " + signer.errmessage );
				this.setError_msg( signer.errmessage );
				this.setError_code( signer.errcode );
				return null;
			}
			
			SignedData = new String(Base64Encode(signer.signedbuf));
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		//ds:SigantureValue 설정
		wsa_binarySecurityToken.setValue(certData);
		ds_signatureValue.setValue(SignedData);
		msg.saveChanges();
		
		return msg;
	}
	
	/**
	 * Returns input unchanged; every property read in this class passes through it.
	 */
	public String krStr( String input ) throws Exception{
		return input;
	}

	/**
	 * The shorter overloads fill the missing RefSubmitID, RefResultID and RelatesTo arguments with
	 * null and delegate to the eight-argument form.
	 */
	public SOAPData setSendSOAPData(Properties prop, int cnt , String OperationType, String MessageType, String wsaTo) throws Exception{
		return setSendSOAPData(prop , cnt , OperationType, MessageType, null, null, wsaTo);
	}
	
	public SOAPData setSendSOAPData(Properties prop, int cnt , String OperationType, String MessageType, String RefSubmitID, String wsaTo) throws Exception{
		return setSendSOAPData(prop , cnt , OperationType, MessageType, RefSubmitID, null, wsaTo);
	}
	
	public SOAPData setSendSOAPData(Properties prop, int cnt , String OperationType, String MessageType, String RefSubmitID, String RefResultID, String wsaTo) throws Exception{
		return setSendSOAPData(prop , cnt , OperationType, MessageType, RefSubmitID, RefResultID, wsaTo, null);
	}
	
	/**
	 * Builds SOAPData for one outgoing message from properties and arguments; the (OperationType,
	 * MessageType) pair picks the wsa:Action and which reference fields are set, and an unmatched
	 * pair leaves the action empty.
	 */
	public SOAPData setSendSOAPData(Properties prop, int cnt , String OperationType, String MessageType, String RefSubmitID, String RefResultID, String wsaTo, String RelatesTo) throws Exception{	
		
		SOAPData soapData = new SOAPData();
		
		//순차 값 생성
		String random_number = getGenerateRamdom(16);
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmssSSS", Locale.KOREA );
		
		// One instant feeds both the message-id text, formatted in the default time zone, and the
		// UTC TimeStamp, so both describe the same moment.
		Date CTime= getDate();
		String dateString = formatter.format(CTime);
		String timeStamp = getTimsStamp(CTime);
		
		// The id is the 17-character yyyyMMddHHmmssSSS text, a hyphen and 32 hex characters from
		// getGenerateRamdom(16), 50 characters in all.
		String wsaMessageID = dateString+"-"+random_number;
		
		String version = krStr(prop.getProperty("tax_invoice_xml_version", "").trim());
		
		String fromPartyID = krStr(prop.getProperty("from_party_id", "").trim());
		String fromPartyName = krStr(prop.getProperty("from_party_name", "").trim());
		
		String toPartyID = krStr(prop.getProperty("to_party_id", "").trim());
		String toPartyName = krStr(prop.getProperty("to_party_name", "").trim());
		
		String replyTo = krStr(prop.getProperty("reply_to", "").trim());
		
		String	wsaAction = "";
		
		if(OperationType.equals(OperationTypeSubmit) && MessageType.equals(MessageTypeRequest)) { //전자세금계산서 발급요청
			wsaAction = this.TaxInvoiceSubmit;
			// SubmitID joins reg_number, the first eight characters of dateString (yyyyMMdd) and
			// the same random hex used in the message id, separated by hyphens.
			String submitID = krStr(prop.getProperty("reg_number", "").trim())+"-"+dateString.substring(0,8)+"-"+random_number; // 사업자번호-YYYYMMDD-순차관리번호
			// cnt padded to three digits, e.g. cnt 5 gives 005.
			String totalCount = formatLPadding(String.valueOf(cnt), "0", 3); //cnt
			// Reads the same reference_cid property that setProperties stores for the attachment's
			// cid: URI.
			String referenceID = krStr(prop.getProperty("reference_cid", "").trim());
			soapData.setSubmitID(submitID);
			soapData.setTotalCount(totalCount);
			soapData.setReferenceID(referenceID);
		} else if(OperationType.equals(OperationTypeRecvAck) && MessageType.equals(MessageTypeRequest)) { //전자세금계산서 진위확인결과 제출요청
			// This pair sets only the action; makeSoapDataArray has no body branch for it, so its
			// body stays empty.
			wsaAction = this.ResultsSubmit;
		} else if(OperationType.equals(OperationTypeRequest) && MessageType.equals(MessageTypeRequest)) { //전자세금계산서 진위확인결과 요청
			wsaAction = this.ResultsReqSubmit;
			soapData.setRefSubmitID(RefSubmitID);
		} else if (OperationType.equals(OperationTypeSubmit) && MessageType.equals(MessageTypeResponse)) { //전자세금계산서 발급수신응답
			wsaAction = this.TaxInvoiceRecvAck;
		} else if (OperationType.equals(OperationTypeRecvAck) && MessageType.equals(MessageTypeResponse)) { // 전자세금계산서 진위확인결과 제출수신응답
			wsaAction = this.ResultsRecvAck;
			// The only pair that copies RelatesTo, matching the only case where makeSoapDataArray
			// writes wsa:RelatesTo.
			soapData.setRefResultID(RefResultID);
			soapData.setWsaRelatesTo(RelatesTo);
		} else if (OperationType.equals(OperationTypeRequest) && MessageType.equals(MessageTypeResponse)) { // 전자세금계산서 진위확인결과 요청수신응답
			wsaAction = this.ResultsReqRecvAck;
			soapData.setRefResultID(RefResultID);
		}
		
		// Common fields are set for every pair, including ReplyTo, which the builders write only
		// for submit operations.
		soapData.setWsaMessageID(wsaMessageID);
		soapData.setWsaTo(wsaTo);
		soapData.setWsaAction(wsaAction);
		
		soapData.setVersion(version);
		
		soapData.setFromPartyID(fromPartyID);
		soapData.setFromPartyName(fromPartyName);
		
		soapData.setToPartyID(toPartyID);
		soapData.setToPartyName(toPartyName);
		soapData.setReplyTo(replyTo);
		
		soapData.setOperationType(OperationType);
		soapData.setMessageType(MessageType);
		soapData.setTimeStamp(timeStamp);
		
		return soapData;
		
	}
	
	// 지정한 길이의 랜덤 문자열을 16진수 문자열로 만든다.
	public String getGenerateRamdom(int length) {
		
		// Hex-encodes length random characters, so the result has 2 × length characters, e.g. 16
		// gives 32; length 0 gives null, since ByteArrayTohex maps an empty array to null.
		return ByteArrayTohex(generateKey(length).getBytes());
	}

	// 현재 시각
	public Date getDate() {
		return new Date(System.currentTimeMillis());
	}

	public String getTimsStamp(Date CTime) {
		SimpleDateFormat SDF=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",Locale.KOREA);
		TimeZone utc = TimeZone.getTimeZone("UTC");
		
		// The Z in the pattern is quoted text, so the zone must be set to UTC for the suffix to
		// hold, giving text shaped like yyyy-MM-ddTHH:mm:ss.SSSZ.
		SDF.setTimeZone(utc);
		return SDF.format(CTime);
	}
	
    /**
     * Copies the SOAP part into a new DOM Document with an identity Transformer; edits to that
     * Document do not change soapMsg, which is why the signers write values through SOAPElements
     * and convert again.
     */
    public Document SOAPMessagetoDocument(SOAPMessage soapMsg) throws Exception {
        Source src = soapMsg.getSOAPPart().getContent();
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        DOMResult result = new DOMResult();
        transformer.transform(src, result);
        return (Document) result.getNode();
    }
	
    //byte를 16진수 형태로 변환
	private String ByteArrayTohex(byte[] ba) {
        // Null or empty input gives null, not an empty string.
        if (ba == null || ba.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            // Masking with 0xff removes sign extension, and prefixing 0 then keeping the last two
            // characters forces two digits, e.g. 10 gives 0a and -1 gives ff.
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
	}
	//랜덤 문자열 생성
	private String generateKey(int length) {

        // The alphabet holds 62 characters, matching the nextInt(62) bound, so every index is
        // valid.
        String str = new String("QAa0bcLdUK2eHfJgTP8XhiFj61DOklNm9nBoI5pGqYVrs3CtSuMZvwWx4yE7zR"); 
        StringBuffer sb = new StringBuffer(); 

        Random r = new Random(); 
        int index = 0; 
        for (int i = 1; i <= length; i++) { 
                // A new Random per call draws one character per position; length 0 returns an
                // empty string.
                index = r.nextInt(62);
                sb.append(str.charAt(index)); 
        } 
        return sb.toString();
	}
	//16진수 형태 String을 byte array 형태로 변환함.
	public static byte[] ascii2binary(String str) {

        // Turns hex text into bytes, two characters per byte, accepting both letter cases; null
        // gives null.
        if (str == null) {
                return null;
        }
        int size = str.length();

        // A trailing odd character is ignored because the array holds size/2 bytes, e.g. 1A2 gives
        // the single byte 0x1A.
        byte[] buf = new byte[size / 2];
        byte[] p = str.getBytes();
        for (int i = 0; i < size / 2; i++) {
                int j = i * 2;
                byte v = 0;

                // The first character of each pair becomes the high nibble, e.g. 7f gives (7 << 4)
                // + 15 = 127.
                if (p[j] >= '0' && p[j] <= '9') {
                        v = (byte) ((p[j] - '0') << 4);
                } else if (p[j] >= 'a' && p[j] <= 'f') {
                        v = (byte) ((p[j] - 'a' + 10) << 4);
                } else if (p[j] >= 'A' && p[j] <= 'F') {
                        v = (byte) ((p[j] - 'A' + 10) << 4);
                } else {
                        // A non-hex character throws java.lang.Error, not an Exception, so catch
                        // (Exception) blocks in callers do not intercept it.
                        throw new Error("BAD format :" + str);
                }
                if (p[j + 1] >= '0' && p[j + 1] <= '9') {
                        v += p[j + 1] - '0';
                } else if (p[j + 1] >= 'a' && p[j + 1] <= 'f') {
                        v += p[j + 1] - 'a' + 10;
                } else if (p[j + 1] >= 'A' && p[j + 1] <= 'F') {
                        v += p[j + 1] - 'A' + 10;
                } else {
                        throw new Error("BAD format :" + str);
                }
                buf[i] = v;
        }
        return buf;
	}

    /**
     * BER-encodes a TaxInvoicePackage of count signed invoices; aSignList must hold at least count
     * Documents, and randomRList, when non-empty, one R value per invoice at the same index.
     */
    public byte[] packaging(ArrayList aSignList, ArrayList randomRList, int count) throws Exception {		
		// 전자세금계산서별 R값
		byte[] ramdomR = null;
		// Stored for getCount; it is not compared with aSignList.size().
		this.count = count;
		
		// 랜덤 값이 입력되지 않을 시 사용자 인증서에서 랜덤값 추출
		if(randomRList == null || randomRList.size() == 0) {
			// Without a supplied list every invoice gets the same R value, taken from the sender's
			// private key by getRandom, which needs signPriBuff and sendCertPassword.
			ramdomR = getRandom();
		}
		
		Document document = null;
		String xmlString = "";
		
		TaxInvoicePackage encTaxInvoicePackage = new TaxInvoicePackage();
		TaxInvoiceData taxInvoiceData = null;
		encTaxInvoicePackage.count.setValue(count);
		
		for(int i =0 ; i < count; i++) {
			document = (Document) aSignList.get(i);
			
			if(!(randomRList == null || randomRList.size() == 0)) {
				ramdomR = (byte[])randomRList.get(i);
			}
			
			// Serialized through getStringDocument(Document), which also removes the exact
			// xmlns:kec declaration text, then stored as UTF-8 bytes.
			xmlString = getStringDocument(document);

			// R values are handled as hex text bytes: new String turns them into characters and
			// ascii2binary into raw bytes, e.g. text 0A1B becomes 0x0A 0x1B.
			taxInvoiceData = new TaxInvoiceData(xmlString.getBytes("UTF-8"), ascii2binary(new String(ramdomR) ) );

			encTaxInvoicePackage.taxInvoiceSet.addElement(taxInvoiceData);
		}

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The encoded package is collected in memory and returned whole, ready for encData.
		BerOutputStream berOutputStream = new BerOutputStream(byteArrayOutputStream, 2 );
		
	    encTaxInvoicePackage.encode(berOutputStream);

	    return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Reads a whole file and returns it as UTF-8 bytes for xmlfileToDocument.
	 */
	private byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		// Get the size of the file
		long length = file.length();
		// A file over Integer.MAX_VALUE bytes cannot fit in one array, so it prints and returns
		// null.
		if (length > Integer.MAX_VALUE) {
			// File is too large
			System.err.println("File is too large to process");
			is.close();
			return null;
		}
		// Create the byte array to hold the data
		byte[] bytes = new byte[(int)length];
		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so the loop continues at offset until the array
		// is full or the stream reports -1.
		while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
			offset += numRead;
		}
		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			// A short read closes the stream and throws IOException.
			is.close();
			throw new IOException("Could not completely read file "+file.getName());
		}
		// Close the input stream and return bytes
		is.close();

		try {
			// Bytes that UTFUtil accepts as UTF-8 are returned unchanged; others are decoded with
			// the platform charset and re-encoded as UTF-8, and any exception here yields null.
			if( UTFUtil.isUTF8(bytes, 0, bytes.length ) ) return bytes;
			return new String(bytes).getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
    }
	
    /**
     * Appends one row per element child of node to arrayList, labelled [parentsName] childName,
     * with the concatenated values of that child's children, e.g. <Msg>ok</Msg> under
     * ValidationDocument gives ["[ValidationDocument] Msg", "ok"]; it needs the list created by
     * getResultValueByDocument.
     */
    private void XmlToString(Node node, String parentsName) {
		if (node.hasChildNodes()) {
			NodeList tmpList = node.getChildNodes();
			
			for (int i=0; i<tmpList.getLength(); i++) {
				if(tmpList.item(i).getNodeType() == Node.ELEMENT_NODE) {	
					resultArrayStr = new String[2];
					resultArrayStr[0] = "[" + parentsName + "] " + tmpList.item(i).getNodeName();
					NodeList strNodeList = tmpList.item(i).getChildNodes();
					String strValue = "";
					Node childNode = null;
					
					for(int j = 0 ; j < strNodeList.getLength() ; j++){
						childNode = strNodeList.item(j);
						strValue += childNode.getNodeValue();
					}
					resultArrayStr[1]=strValue;
					arrayList.add(resultArrayStr);
				}
			}
		}
	}

	/**
	 * Parses a file, normalized to UTF-8 by getBytesFromFile, into a namespace-aware DOM;
	 * validation is on, but errors go to IgnoreAllErrorHandler instead of the default handler.
	 */
	public Document xmlfileToDocument(String filename) throws Exception {
		byte[] fileBytes = getBytesFromFile(new File(filename));
		
		Document document = null;
		
		DocumentBuilderFactory documentbuilderfactory =	DocumentBuilderFactory.newInstance();
		
		documentbuilderfactory.setNamespaceAware(true);
		
		documentbuilderfactory.setValidating(true);
		
		// 외부 엔티티 해석 차단
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentbuilderfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		
		DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
		
		documentbuilder.setErrorHandler(new org.apache.xml.security.utils.IgnoreAllErrorHandler());

		document = documentbuilder.parse(new ByteArrayInputStream(fileBytes));
				
		return document;
	}
	
	/**
	 * Loads signPri.key and signCert.der from send_cert_path, which must end with a separator,
	 * into the shared fields and then signs; a blank path keeps the buffers already loaded, while
	 * the password is replaced in every case.
	 */
	public Document signXML(Document document, String send_cert_path, String send_cert_password) throws Exception {
		
		if( send_cert_path != null && send_cert_path.trim().length() > 0 ) {
			signPriBuff = readFile( send_cert_path + "signPri.key" );
			signCertBuff = readFile( send_cert_path + "signCert.der" );
		}
		sendCertPassword = send_cert_password;
		
		return signXML(document);
	}
	
	/**
	 * Replaces the shared key, certificate and password before signing, so later calls on this
	 * instance use them too.
	 */
	public Document signXML(Document document, byte[]signCertBuff, byte[]signPriBuff, String send_cert_password) throws Exception {
		
		this.signCertBuff = signCertBuff;
		this.signPriBuff = signPriBuff;
		sendCertPassword = send_cert_password;
		
		return signXML(document);
	}
	
	/**
	 * Inserts an enveloped signature into the first TaxInvoice, before its first
	 * TaxInvoiceDocument child, and returns a freshly parsed Document. The digest is computed here
	 * with getHash over the transform output, and SignatureValue comes from sign(); SignedInfo
	 * must be canonicalized only after DigestValue and the XPath text are filled in, so the steps
	 * keep this order.
	 */
	public Document signXML(Document document) throws Exception {
		
		//Certificate 정보를 추출하여 해쉬 알고리즘 분기, signCertBuff 인증서 정보 + signPriBuff 개인키
		int flag = getAlgorithem(signCertBuff);
		
		// Refers to the same object as document, not a copy, so every change below also lands in
		// the caller's Document.
		Document originDocument = document;

		// At least one TaxInvoice element is required; the signature goes into the first one
		// found.
		NodeList originNodelist = originDocument.getElementsByTagName("TaxInvoice");
		Node originNode = originNodelist.item(0);

		Element canonElem = org.apache.xml.security.utils.XMLUtils.createElementInSignatureSpace(document, "CanonicalizationMethod");
		canonElem.setAttributeNS(null, "Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		
		// flag is 1 or 2 from getAlgorithem, so signatureAlgorithm is set on every path.
		SignatureAlgorithm signatureAlgorithm = null;
		if( flag == 1 ) {
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		} else if( flag == 2 ) {
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		} 
		
		NodeList nodelist = document.getElementsByTagName("TaxInvoice");
		NodeList nodelist2 = document.getElementsByTagName("TaxInvoiceDocument");
		Node TaxInvoiceNode = nodelist.item(0);
		Node TaxInvoiceDocumentNode = nodelist2.item(0);
		
		// The JDK X.509 factory parses the certificate so KeyInfo can carry both the public key
		// and the certificate; a non-X.509 result raises ETaxException.
		InputStream fis = new ByteArrayInputStream(signCertBuff);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		java.security.cert.Certificate certificate = cf.generateCertificate(fis);
		
		if(! (certificate instanceof X509Certificate)) {
			throw new ETaxException("Not an X.509 certificate");
		}
		
		X509Certificate cert = (X509Certificate) certificate;
		fis.close();
		
		XMLSignature   xmlsignature   = new XMLSignature(document, null, signatureAlgorithm.getElement(), canonElem);
		
		// Makes ds:Signature a child of TaxInvoice placed before TaxInvoiceDocument; when no
		// TaxInvoiceDocument exists, insertBefore with a null reference appends it at the end.
		TaxInvoiceNode.insertBefore(xmlsignature.getElement(), TaxInvoiceDocumentNode);

		Transforms transforms = new Transforms(document);
		
		// The filter comes from xpath_query; the digest is taken while DigestValue and
		// SignatureValue are empty, so verifyXML reproduces it only if this filter leaves
		// ds:Signature out.
		XPathContainer xPathContainer = new XPathContainer(document);
		xPathContainer.setXPath( xpath_query );
		
		// C14N first, then XPath, the same order getXPathResult uses during verification.
		transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
		transforms.addTransform(Transforms.TRANSFORM_XPATH, xPathContainer.getElementPlusReturns());
		
		// Declares the reference with an empty URI and the DigestMethod matching flag; its
		// DigestValue text is written by hand below.
		if( flag == 1 ) {
			xmlsignature.addDocument("", transforms, org.apache.xml.security.utils.Constants.ALGO_ID_DIGEST_SHA1);
		} else if( flag == 2 ) {
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2001/04/xmlenc#sha256");
		}
		
		xmlsignature.addKeyInfo( cert.getPublicKey() );
		xmlsignature.addKeyInfo( cert );
		
		// The input is the whole document serialized by C14N with a leading XML declaration, the
		// same bytes getXPathResult builds when verifying.
		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(document, true).getBytes("UTF-8"));
		XMLSignatureInput xpathResultIn = transforms.performTransforms(input);

		String strHashValue = getHash(xpathResultIn.getBytes() , flag);

		// The digest is appended as text to the first ds:DigestValue; lookups by qualified name
		// depend on the library writing the ds prefix.
		Node digestValue = document.getElementsByTagName("ds:DigestValue").item(0);
		digestValue.appendChild(document.createTextNode(strHashValue));
		
		// The stored XPath text is set to xpath_query so the document records the filter used for
		// the digest; getXPathQuery reads it back when no query is configured.
		Node XPath = document.getElementsByTagName("ds:XPath").item(0);
		Node textNode = XPath.getFirstChild();
		textNode.setNodeValue(xpath_query);
		
		// sign() canonicalizes SignedInfo and fills SignatureValue; its null on signer failure is
		// passed on, with error_code and error_msg already set.
		document = sign( document, "//ds:Signature/ds:SignedInfo", sendCertPassword );
		if( document == null ) {
			return null;
		}
		
		Node ds_signature = document.getElementsByTagName("ds:Signature").item(0);
		Node origin_ds_signature = originDocument.getElementsByTagName("ds:Signature").item(0);
		originNode.replaceChild(originDocument.importNode(ds_signature, true), origin_ds_signature);
		String strXML = getStringDocument(originDocument);
		// Only the exact CRLF sequence between the closing signature tag and <TaxInvoiceDocument>
		// is removed, leaving the two elements adjacent in the text.
		strXML = strXML.replaceAll("</ds:Signature>\r\n<TaxInvoiceDocument>", "</ds:Signature><TaxInvoiceDocument>");
		// The caller receives a new Document parsed from the adjusted text, separate from the one
		// passed in.
		originDocument = getDocumentXmlData(strXML);
		
		return originDocument;
		
	}
	
	/**
	 * Identity transform without indentation; the Transformer's default output properties decide
	 * the declaration and encoding.
	 */
	private String documentToString(Document document) throws TransformerException {
		
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		DOMSource source = new DOMSource(document);
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		
		transformer.setOutputProperty(OutputKeys.INDENT, "no");
		transformer.transform(source, result);

		return sw.toString();
	}

	/**
	 * Parses a string as UTF-8 with the same namespace-aware, validating settings and external
	 * entity features as xmlfileToDocument; every reparse in this class goes through here.
	 */
	public Document getDocumentXmlData(String xmlData) throws Exception {
		
		Document document = null;
		
		DocumentBuilderFactory documentbuilderfactory =	DocumentBuilderFactory.newInstance();
		
		documentbuilderfactory.setNamespaceAware(true);
		documentbuilderfactory.setValidating(true);
		
		// 외부 엔티티 해석 차단
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentbuilderfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		
		DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
		
		documentbuilder.setErrorHandler(new org.apache.xml.security.utils.IgnoreAllErrorHandler());
		
		document = documentbuilder.parse(new ByteArrayInputStream(xmlData.getBytes("UTF-8")));
				
		return document;
		
	}
	
	/**
	 * With flagC14n true the result is an XML declaration, CRLF and the C14N (no comments) form of
	 * the whole document; otherwise a plain transformer serialization.
	 */
	public String getStringDocument(Document document, boolean flagC14n) throws Exception {
		
		if( flagC14n ) {
			String strXML = null;
			
			try {
				strXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\r\n";
				
				strXML += new String(Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS).canonicalizeSubtree(document), "UTF-8");
				
				return strXML;
			} catch (CanonicalizationException e) {
				e.printStackTrace();
			} catch (InvalidCanonicalizerException e) {
				e.printStackTrace();
			}
			
			// If canonicalization throws a checked exception it is printed and only the
			// declaration line is returned, so callers hash or parse that text instead of failing.
			return strXML;
		}
		
		return documentToString(document);
	}

	public String getStringDocument(Document document) throws Exception {
		String str = getStringDocument( document, false );
		
		// Removes only the exact text with its leading space and this URI; any other spacing or
		// prefix for the namespace stays.
		str = str.replaceAll(" xmlns:kec=\"urn:kr:or:kec:standard:Tax:ReusableAggregateBusinessInformationEntitySchemaModule:1:0\"", "");
		// The trimmed text is reparsed and then serialized again by documentToString.
		document = getDocumentXmlData( str );
		
		return documentToString(document);
	}
	
	/**
	 * Returns the C14N bytes of the first ds:SignedInfo after a serialize-and-reparse round trip,
	 * so sign and makeSignature on one side and verify and verify2 on the other canonicalize the
	 * same text-derived tree.
	 */
	public byte[] signOriginal(Document document) throws Exception {
		String str = getStringDocument(document, true);
		document = getDocumentXmlData(str);
		
		Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		Node signedInfo = document.getElementsByTagName("ds:SignedInfo").item(0);
		return c14n.canonicalizeSubtree(signedInfo);
	}
	
	private Document sign(Document document, String query, String password ) throws Exception {
		byte[] outputBytes = signOriginal(document);
		
		int nRet = 0;
		// The field is reset here, so getSignedData returns null after a failed signing.
		SignedData = null;
		
		Signer signer = new Signer();
		// The signer is pointed at the license path before signing.
		signer.SetConfPath(license);
		
		nRet = signer.GetSignedDataP1Ex(signCertBuff, signCertBuff.length, signPriBuff, signPriBuff.length, password, outputBytes, outputBytes.length);
		if(nRet != 0){
			System.err.println("Error MSG : " + signer.errmessage );
			this.setError_msg( signer.errmessage );
			this.setError_code( signer.errcode );
			return null;
		}
		SignedData = new String(Base64Encode(signer.signedbuf));
		
		// The value is appended as a new text node, so SignatureValue must be empty beforehand, as
		// it is in the freshly built signature from signXML.
		document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(document.createTextNode(SignedData));
		
		return document;
	}
	
	/**
	 * Last value stored by sign(), reached through signXML; the SOAP signers do not update it.
	 */
	public String getSignedData() {
		return SignedData;
	}
	
	public byte[] getRandom() {
		
		PrivateKey privateKey = new PrivateKey();
		// Extracts R from the private key with sendCertPassword; on failure it prints and returns
		// null without setting error_code or error_msg.
		int nRet = privateKey.GetRFromKey(sendCertPassword, signPriBuff, signPriBuff.length);
		
		if(nRet != 0){
			System.err.print("R값 추출 에러메시지 : " + privateKey.errmessage );
			return null;
		} 		
		return privateKey.prikeybuf;
		
	}
	
	/**
	 * Reads only the first attachment: String content becomes UTF-8 bytes, ByteArrayInputStream
	 * content is read to the end, and any other content type or no attachment gives null, which
	 * verifySOAP treats as no attachment.
	 */
	private byte[] getSoapAttachContent(SOAPMessage soapMsg) throws Exception {
		Iterator iterator = soapMsg.getAttachments();
		byte[] resultByte = null;
		AttachmentPart attachment = null;
		Object content = null;
		ByteArrayInputStream bais = null;
		
	    if (iterator.hasNext()) {
	    	attachment = (AttachmentPart) iterator.next();
	    	content = attachment.getDataHandler().getContent();
	    	
	    	if(content instanceof String) {
	    		resultByte = ((String) content).getBytes("UTF-8");
	    	} else if(content instanceof ByteArrayInputStream) {
	    		bais = (ByteArrayInputStream) content;
	    		resultByte = bais.readAllBytes();
	    	}
	    	    		    	
        }
	    
	    if(bais != null) bais.close();
	    
		return resultByte;
	}

	public Document getDocumentBySoapAttachContent(SOAPMessage soapMsg) throws Exception {
		byte[] result = getSoapAttachContent(soapMsg);
	    // The attachment bytes are decoded as UTF-8 and parsed with getDocumentXmlData.
	    return getDocumentXmlData(new String(result, "UTF-8"));
	}

	/**
	 * Flattens the first element named searchRootTagname into [name, text] rows in a new list,
	 * expanding ValidationDocument one level through XmlToString, e.g.
	 * <Result><Code>00</Code><ValidationDocument><Msg>ok</Msg></ValidationDocument></Result> gives
	 * [Code, 00] then [[ValidationDocument] Msg, ok].
	 */
	public ArrayList getResultValueByDocument(Document resultDocument, String searchRootTagname) throws Exception {
		
		// A missing root tag makes item(0) null, and the following getChildNodes call throws.
		Node ResultDocumentNode = resultDocument.getElementsByTagName(searchRootTagname).item(0);
		NodeList nodeList = ResultDocumentNode.getChildNodes();
		arrayList = new ArrayList();
		
		for(int i = 0; i < nodeList.getLength(); i++) {
			if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				if (!nodeList.item(i).getNodeName().equals("ValidationDocument")) {
					resultArrayStr = new String[2];
					resultArrayStr[0] = nodeList.item(i).getNodeName();
					NodeList strNodeList = nodeList.item(i).getChildNodes();
					String strValue = "";
					Node childNode = null;
					for(int j = 0 ; j < strNodeList.getLength() ; j++){
						childNode = strNodeList.item(j);
						strValue += childNode.getNodeValue();
					}
					resultArrayStr[1] = strValue;
					arrayList.add(resultArrayStr);
				} else {
					XmlToString(nodeList.item(i),nodeList.item(i).getNodeName());
				}
				
			}
		}
		
		return arrayList;
		
	}

	/**
	 * Rebuilds a multipart SOAP message from a saved text file: text up to the <SOAPPART> marker
	 * is dropped, the first remaining line supplies the MIME boundary, and the rest goes to a SOAP
	 * 1.1 MessageFactory with a matching Content-Type header.
	 */
	public SOAPMessage getSOAPMsgFromFilepath(String filepath) throws Exception{
		// 로컬 SOAP 파일을 읽어서 SOAPMessage로 생성한다.
	    MimeHeaders headers = null;
	    ByteInputStream in = null;
	    MessageFactory messageFactory = null;
	    
	    // 1. 파일오픈
	    FileInputStream fis = new FileInputStream(filepath);
	    byte[] sampleSoapBytes;
	    try {
	    	sampleSoapBytes = new byte[fis.available()];
	    	fis.read(sampleSoapBytes);
	    } finally {
	    	fis.close();
	    }

	    // 2. <SOAPPART> TAG 제거 
	    String sampleSoap = new String(sampleSoapBytes, "UTF-8");
	    // Skips the 10-character marker plus one more character; without the marker indexOf gives
	    // -1 and the text starts at index 10.
	    sampleSoap = sampleSoap.substring(sampleSoap.indexOf("<SOAPPART>") + 11);

	    // 3. Content-Type
	    StringTokenizer st = new StringTokenizer(sampleSoap, "\r\n");
	    // StringTokenizer skips empty tokens, so this is the first non-empty line; substring(2)
	    // drops its two leading characters, e.g. --abc yields boundary abc.
	    String part = st.nextToken().substring(2);
	    
	    String content_type = "multipart/related; type=\"text/xml\"; boundary=\"" + part + "\"";
	    headers = new MimeHeaders();

	    // 4. Content_type Header 설정  
	    headers.addHeader("Content-Type", content_type);

	    // 5. SOAPBody를 InputStream으로 변환
	    in = new ByteInputStream(sampleSoap.getBytes("UTF-8"), sampleSoapBytes.length);

	    // 6. SOAPMessage 생성
	    messageFactory = null;
	    
	    try {
	    	messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return messageFactory.createMessage(headers, in);
	}
	
	/**
	 * Checks a received message: recomputes the envelope digest outside ds:Signature and, when an
	 * attachment exists, the attachment digest, compares both with the stored DigestValues as
	 * strings, then checks signature and certificate in verifySoap. The hash algorithm comes from
	 * the certificate in the first BinarySecurityToken, and the first mismatch returns false.
	 */
	public boolean verifySOAP(SOAPMessage soapMsg) throws Exception {
		boolean result = true;
		boolean attached = false;
		// The defaults assume the envelope reference comes first (DigestValue 0) and the
		// attachment reference second (DigestValue 1).
		int attacheIdx = 1;
		int bodyIdx = 0;
		
		Document document = SOAPMessagetoDocument(soapMsg);
		String user_cert = getNodeValue(document.getElementsByTagName("wsse:BinarySecurityToken").item(0));

		int flag = getAlgorithem(Base64Decode(user_cert.getBytes("UTF-8")));
		
		byte[] attachStrValue = getSoapAttachContent(soapMsg);
		
		String attchStrHashValue = "";
		
		if(attachStrValue != null) {
			attached = true;
			attchStrHashValue = getHash( attachStrValue , flag);
		}
		
		String query = "not(ancestor-or-self::ds:Signature)";

		Node Reference0 = document.getElementsByTagName("ds:Reference").item(0);
		Node URI = Reference0.getAttributes().getNamedItem("URI");
		
		// The envelope reference is the one with an empty URI. Trace: signedSOAP writes an empty
		// URI then cid:x, so body 0 and attachment 1 stay; makeSoapData writes #msgEnv then cid:x,
		// so this test sets body 1 and attachment 0, and the next test, seeing a non-empty URI at
		// index 1, restores body 0 and attachment 1.
		if(!URI.getNodeValue().equals("")) {
			attacheIdx = 0;
			bodyIdx = 1;
		}
		
		// The second reference is read only when an attachment exists, since a message without one
		// may carry a single ds:Reference.
		if(attached){
			Node Reference1 = document.getElementsByTagName("ds:Reference").item(1);
			Node URI1 = Reference1.getAttributes().getNamedItem("URI");
			if(!URI1.getNodeValue().equals("")) {
				attacheIdx = 1;
				bodyIdx = 0;
			}
		}
		
		//ds:Reference digestValue 추출
		String strBodyDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(bodyIdx));
		String strAttachDigestValue = "";
		
		if(attached) strAttachDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(attacheIdx));
			
		// Same filter and getXPathResult path as the signers, so DigestValue and SignatureValue
		// contents stay out of the hash.
		byte[] xpathResult = getXPathResult(document, query);
		String strHashValue = getHash(xpathResult, flag);

		if(!strBodyDigestValue.equals(strHashValue)) {
			System.err.println("soap digest value is not valid!");
			System.err.println(strHashValue);
			System.err.println(strBodyDigestValue);
			result = false;
			return result;
		}
			
		// Compared with the hash of the first attachment's content as returned by
		// getSoapAttachContent.
		if(attached)
		if(!strAttachDigestValue.equals(attchStrHashValue)) {
				System.err.println("attched digest value is not valid!");
				System.err.println(attchStrHashValue);
				System.err.println(strAttachDigestValue);
				result = false;
				return result;
			}
		// Reached only when every digest matched; the outcome now depends on the signature and
		// certificate checks.
		result = verifySoap(document, user_cert);
	    return result;
	}

	// SOAP 메시지의 전자서명과 인증서를 검증한다.
	private boolean verifySoap(Document document, String user_cert) throws Exception {
		boolean result = true;
		String signeddata = getNodeValue(document.getElementsByTagName("ds:SignatureValue").item(0));
		// Unlike verify, SignedInfo is canonicalized straight from the received DOM without a
		// reparse, validation uses verify_option, and failures are printed but not stored in
		// error_code or error_msg.
		Canonicalizer c14n = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
		Node signedInfo = document.getElementsByTagName("ds:SignedInfo").item(0);
		byte[] signedInfoBytes = c14n.canonicalizeSubtree(signedInfo);

		byte[] DecSignedData = null;
		byte[] DecUserCert = null;
		
		//전자세금 Element 공인 전자서명 Value 추출
		DecSignedData = Base64Decode(signeddata.getBytes("UTF-8"));
		
		if(DecSignedData == null) {
			System.err.println("서명값 Base64 Decode 결과 : 실패");
			result = false;
			return result;
		}
		
		//전자세금 Element 공인 인증서 추출
		DecUserCert = Base64Decode(user_cert.getBytes("UTF-8"));
		
		if(DecUserCert == null) {
			System.err.println("서명값 Base64 Decode 결과 : 실패");
			result = false;
			return result;
		}

		//XML전자 서명값 검증
		Verifier CVerifier = new Verifier();
				
		// Any non-zero result is treated as a bad signature and returns false before certificate
		// validation.
		int nRet = CVerifier.VerSignedDataP1(DecUserCert, DecUserCert.length, DecSignedData, DecSignedData.length, signedInfoBytes, signedInfoBytes.length);
		
		if( nRet != 0 ){
			System.err.println("signdata is not valid!");
			System.err.println("에러내용 : " + CVerifier.errmessage );
			System.err.println("에러내용 : " + CVerifier.errdetailmessage);
			System.err.println("에러코드 : " + CVerifier.errcode );
			result = false;
			return result;
		}
		
		// This local Certificate shadows the field; the field is updated only when ExtractCertInfo
		// succeeds, while ValidateCert runs on the local object either way.
		Certificate CCertificate = new Certificate();
		nRet = CCertificate.ExtractCertInfo(DecUserCert, DecUserCert.length);
		if(nRet == 0){
			this.setCertificate(CCertificate);
		}
		
		//사용자 인증서 검증을 수행한다.
		nRet = CCertificate.ValidateCert(DecUserCert, DecUserCert.length, policy_oid, verify_option);
		
		if(nRet != 0){
			System.err.println("certificate is not valid!");
			System.err.println("에러내용 : " + CCertificate.errmessage );
			System.err.println("에러코드 : " + CCertificate.errcode );
			result = false;
			return result;
		}
		
		return result;
	}
	
	// 설정된 xpath_query가 있으면 그 값으로, 없으면 문서의 ds:XPath 값으로 digest 대상을 정한다.
	private String getXPathQuery(Document document) {
		if (xpath_query != null && xpath_query.length() > 0) {
			return xpath_query;
		}
		// Fallback reads the text of the first ds:XPath in the document.
		return getNodeValue(document.getElementsByTagName("ds:XPath").item(0));
	}

	/**
	 * Recomputes the digest over the XPath-filtered canonical document, compares it with the first
	 * ds:DigestValue, then checks the signature over SignedInfo and validates the certificate with
	 * verify_option.
	 */
	public boolean verifyXML(Document document) throws Exception {
		boolean result = true;
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		String query = getXPathQuery(document);
		String strDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(0));

		// The algorithm comes from the first ds:X509Certificate, not from the DigestMethod
		// attribute.
		int flag = getAlgorithem(Base64Decode(user_cert.getBytes("UTF-8")));

		byte[] xpathResult = getXPathResult(document, query);

		String strHashValue = getHash(xpathResult, flag);

		// Exact string equality; getNodeValue removes only line feeds, so any other whitespace
		// left in the stored value makes the comparison fail.
		if(!strDigestValue.equals(strHashValue)) {
			System.err.println("digest value is not valid!");
			System.err.println(strHashValue);
			System.err.println(strDigestValue);
			result = false;
			return result;
		}
		result = verify( document , verify_option );
		return result;
	}

	/**
	 * flag is the certificate validation option passed to verify, not a hash selector; the hash
	 * algorithm is still derived from the certificate as alg.
	 */
	public boolean verifyXML(Document document, int flag) throws Exception {
		boolean result = true;
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));

		String query = getXPathQuery(document);
		String strDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(0));

		int alg = getAlgorithem(Base64Decode(user_cert.getBytes("UTF-8")));
		
		byte[] xpathResult = getXPathResult(document, query);

		String strHashValue = getHash( xpathResult, alg);

		if(!strDigestValue.equals(strHashValue)) {
			System.err.println("digest value is not valid!");
			System.err.println(strHashValue);
			System.err.println(strDigestValue);
			// Each setError_msg call replaces the previous text, so error_msg ends as the
			// strDigestValue line.
			this.setError_msg("digest value is not valid!");
			this.setError_msg("strHashValue : " +strHashValue);
			this.setError_msg("strDigestValue : " +strDigestValue);
			result = false;
			return result;
		}
		result = verify(document, flag);
		return result;
	}

	/**
	 * Same digest check, but verify2 validates the certificate with a fixed option and no license
	 * path, so flag does not reach ValidateCert.
	 */
	public boolean verifyXML2(Document document, int flag) throws Exception {
		boolean result = true;
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		String query = getXPathQuery(document);
		String strDigestValue = getNodeValue(document.getElementsByTagName("ds:DigestValue").item(0));

		int alg = getAlgorithem(Base64Decode(user_cert.getBytes("UTF-8")));

		byte[] xpathResult = getXPathResult(document, query);
		String strHashValue = getHash( xpathResult, alg);

		if(!strDigestValue.equals(strHashValue)) {
			System.err.println("digest value is not valid!");
			System.err.println(strHashValue);
			System.err.println(strDigestValue);
			result = false;
			return result;
		}
		result = verify2(document, flag);
		return result;
	}

	/**
	 * Produces the bytes that get hashed: the document is serialized with C14N, then C14N and the
	 * XPath filter are applied through Transforms. The XMLSignature built here is not inserted
	 * into the document by this method, and its SHA-1 reference algorithm does not affect the
	 * returned bytes, which callers hash with getHash.
	 */
	private byte[] getXPathResult(Document document, String query) throws Exception {
		Element canonElem = org.apache.xml.security.utils.XMLUtils.createElementInSignatureSpace(document, "CanonicalizationMethod");
		canonElem.setAttributeNS(null, "Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

		SignatureAlgorithm signatureAlgorithm = new SignatureAlgorithm(document,"http://www.w3.org/2000/09/xmldsig#rsa-sha1");

		XMLSignature xmlsignature = new XMLSignature(document, null, signatureAlgorithm.getElement(), canonElem);

		Transforms transforms = new Transforms(document);
		XPathContainer xPathContainer = new XPathContainer(document);
		// Binding kec and ds lets queries use those prefixes, e.g.
		// not(ancestor-or-self::ds:Signature).
		xPathContainer.setXPathNamespaceContext("xmlns:kec", kecNameSpace);
		xPathContainer.setXPathNamespaceContext("xmlns:ds", dsXMLNS);
		xPathContainer.setXPath(query);
		transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
		transforms.addTransform(Transforms.TRANSFORM_XPATH,
		xPathContainer.getElementPlusReturns());

		xmlsignature.addDocument("",transforms,
		org.apache.xml.security.utils.Constants.ALGO_ID_DIGEST_SHA1);

		// Input is rebuilt from text on each call, so the transforms run on a fresh parse of the
		// canonical form rather than the live DOM.
		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(document, true).getBytes("UTF-8"));
		XMLSignatureInput xpathResultIn = transforms.performTransforms(input);
		return xpathResultIn.getBytes();
	}
	
	/**
	 * Checks the signature over signOriginal's SignedInfo bytes with the certificate from the
	 * first ds:X509Certificate, then validates that certificate with policy_oid and the given
	 * option after setting the license path; each failure stores a code and message and returns
	 * false.
	 */
	private boolean verify( Document document, int flag) throws Exception {
		boolean result = true;
		String signeddata = getNodeValue(document.getElementsByTagName("ds:SignatureValue").item(0));
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		// Same serialize, reparse and canonicalize path that sign() used, so both sides work on
		// identical SignedInfo bytes.
		byte[] signedInfoBytes = signOriginal(document);
		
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
			return result;
		}

		Verifier CVerifier = new Verifier();

		int nRet = CVerifier.VerSignedDataP1(DecUserCert, DecUserCert.length, DecSignedData, DecSignedData.length, signedInfoBytes, signedInfoBytes.length);
		if( nRet != 0 ){
			System.err.println("signdata is not valid!");
			System.err.println("에러내용 : " + CVerifier.errmessage );
			System.err.println("에러내용 : " + CVerifier.errdetailmessage);
			System.err.println("에러코드 : " + CVerifier.errcode );
			this.setError_code( CVerifier.errcode );
			this.setError_msg( "signdata is not valid!"+ "==> Error MSG : " + CVerifier.errmessage + "\n" + CVerifier.errdetailmessage );
			result = false;
			return result;
		}
		
		// The field is assigned directly, so getCertificate returns this object from here on even
		// if ExtractCertInfo fails; setCertificate then stores the same object again.
		CCertificate = new Certificate();
		nRet = CCertificate.ExtractCertInfo(DecUserCert, DecUserCert.length);
		if(nRet == 0){
			this.setCertificate(CCertificate);
		}
		
		//사용자 인증서 검증을 수행한다.
		CCertificate.SetConfPath( license );
		nRet = CCertificate.ValidateCert(DecUserCert, DecUserCert.length, policy_oid, flag);
		
		if(nRet != 0){
			System.err.println("certificate is not valid!");
			System.err.println("에러내용 : " + CCertificate.errmessage );
			System.err.println("에러코드 : " + CCertificate.errcode );
			this.setError_code( CCertificate.errcode );
			this.setError_msg( "certificate is not valid!"+ "==> Error MSG : " + CCertificate.errmessage + "\n" + CCertificate.errdetailmessage );
			result = false;
			return result;
		}
		return result;
	}

	/**
	 * Same steps as verify, except that no license path is set on the Certificate and ValidateCert
	 * receives a constant option instead of flag.
	 */
	private boolean verify2( Document document, int flag) throws Exception {
		boolean result = true;
		String signeddata = getNodeValue(document.getElementsByTagName("ds:SignatureValue").item(0));
		String user_cert = getNodeValue(document.getElementsByTagName("ds:X509Certificate").item(0));
		byte[] signedInfoBytes = signOriginal(document);
		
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
			return result;
		}
		Verifier CVerifier = new Verifier();
		int nRet = CVerifier.VerSignedDataP1(DecUserCert, DecUserCert.length, DecSignedData, DecSignedData.length, signedInfoBytes, signedInfoBytes.length);
		if( nRet != 0 ){
			System.err.println("signdata is not valid!");
			System.err.println("에러내용 : " + CVerifier.errmessage );
			System.err.println("에러내용 : " + CVerifier.errdetailmessage);
			System.err.println("에러코드 : " + CVerifier.errcode );
			this.setError_code( CVerifier.errcode );
			this.setError_msg( "signdata is not valid!"+ "==> Error MSG : " + CVerifier.errmessage + "\n" + CVerifier.errdetailmessage );
			result = false;
			return result;
		}
		CCertificate = new Certificate();
		nRet = CCertificate.ExtractCertInfo(DecUserCert, DecUserCert.length);
		if(nRet == 0){
			this.setCertificate(CCertificate);
		}
		//사용자 인증서 검증을 수행한다. (검증 옵션 11 고정)
		nRet = CCertificate.ValidateCert(DecUserCert, DecUserCert.length, policy_oid, 11);
		if(nRet != 0){
			System.err.println("certificate is not valid!");
			System.err.println("에러내용 : " + CCertificate.errmessage );
			System.err.println("에러코드 : " + CCertificate.errcode );
			this.setError_code( CCertificate.errcode );
			this.setError_msg( "certificate is not valid!"+ "==> Error MSG : " + CCertificate.errmessage + "\n" + CCertificate.errdetailmessage );
			result = false;
			return result;
		}
		return result;
	}
	
	//전자세금 공인인증서 설정 
	private void setCertificate(Certificate CCertificate) {
		this.CCertificate = CCertificate;
	}
	
	//전자세금 공인인증서 추출 
	public Certificate getCertificate() {
		return CCertificate;
	}
	
	//현재 읽어온 파일 인덱스
	public int getCount() {
		return count;
	}

	//현재 읽어온 파일 인덱스 설정
	public void setCount(int i) {
		count = i;
	}

	//전체 읽어온 파일 개수
	public int getMAX_CNT() {
		return MAX_CNT;
	}

	//전체 읽어온 파일 개수 설정
	public void setMAX_CNT(int i) {
		MAX_CNT = i;
	}

	//개인키 얻기
	public byte[] getSignPriBuff() {
		return signPriBuff;
	}

	//개인키 길이 
	public int getsNPrilen() {
		return sNPrilen;
	}

	// 개인키 비밀번호 설정
	public void setSendCertPassword(String sendCertPassword) {
		this.sendCertPassword = sendCertPassword;
	}

	// 개인키 비밀번호 얻기 
	public String getSendCertPassword() {
		return sendCertPassword;
	}
	
	// 수신자 인증서 경로 얻기 
	public String getRecv_cert_path() {
		return recv_cert_path;
	}

	// 전자세금계산서 데이터 얻기
	public ArrayList getOriginXmlArrayList() {
		return originXmlArrayList;
	}

	// 전자세금계산서 데이터 설정
	public void setOriginXmlArrayList(ArrayList originXmlArrayList) {
		this.originXmlArrayList = originXmlArrayList;
	}
	
	// Error_code 얻기
	public int getError_code() {
		return error_code;
	}

	// Error_code 설정
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	// Error_msg(String) 얻기
	public String getError_msg() {
		return error_msg;
	}

	// Error_msg(String) 설정
	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
	
	// XML 데이터를 변환한다.
	public static String replaceXMLData( String data ) {
		// Escapes the five XML special characters; & goes first so the ampersands added by later
		// replacements are not escaped again, e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Null
		// input gives an empty string.
		if( data != null ) {
			data = data.replaceAll( "&", "&amp;" );
			data = data.replaceAll( "<", "&lt;" );
			data = data.replaceAll( ">", "&gt;" );
			data = data.replaceAll( "'", "&apos;" );
			data = data.replaceAll( "\"", "&quot;" );
		} else {
			data = "";
		}
	
		return data;
	}
	
	/**
	 * Cuts text to a display width where each ASCII byte counts 1 and each character whose lead
	 * UTF-8 byte has the high bit set counts 2 and is stepped over as three bytes, optionally
	 * starting near szKey and appending ... when bytes remain after the cut.
	 */
	public static String strCut( String szText, String szKey, int nLength, int nPrev, boolean isNotag, boolean isAdddot ){

		String r_val=szText;
		
		
		int oF = 0, oL = 0, rF = 0, rL = 0;
		int nLengthPrev = 0;
		
		Pattern p = Pattern.compile("<(/?)([^<>]*)?>", Pattern.CASE_INSENSITIVE);

		//html 테그 포함하지 않은것
		if(isNotag){
			// With isNotag true, anything matching <...> is removed before measuring, e.g.
			// <b>ab</b> becomes ab.
			r_val = p.matcher(r_val).replaceAll("");
		}
		
		// &amp; is restored to & so it counts as one character, then the sequence !/, CR, LF and
		// &nbsp; are removed.
		r_val = r_val.replaceAll("&amp;","&");//특수문자 변환 복원, substr 문자 짤림 방지(시작)
		r_val = r_val.replaceAll("(!/|\r|\n|&nbsp;)", "");

		try
		{

			byte[] bytes = r_val.getBytes("UTF-8");//바이트로 보관

			if(szKey != null && !szKey.equals(""))
			{

				// With szKey found, the start is the MS949 byte length of the text before it minus
				// nPrev, floored at 0; an absent key gives 0 and the cut starts at the beginning.
				nLengthPrev = (r_val.indexOf(szKey) == -1)? 0 : r_val.indexOf(szKey);//일단 위치찾고
				nLengthPrev = r_val.substring(0,nLengthPrev).getBytes("MS949").length;//위치까지 길이를 byte로 계산
				nLengthPrev = (nLengthPrev-nPrev >= 0) ? nLengthPrev-nPrev : 0; //좀 앞부분 부터 가져오자.

			}

			//앞에 생략이 있다면
			if(nLengthPrev > 0)
			{
				// The start offset rF comes from walking the UTF-8 bytes with the same width rule
				// until the width would pass nLengthPrev.
				for(int j=0; j<bytes.length; j++)
				{
					if((bytes[j] & 0x80) != 0)
					{
						oF+=2; rF+=3;
						if(oF+2 > nLengthPrev) break;
						j+=2;
					}
					else
					{
						if(oF+1 > nLengthPrev) break;
						oF+=1; rF+=1;
					}
				}
			}

			//자르는 부분 계산
			for(int j=rF; j<bytes.length; j++){
				
				// Each step that fits nLength widens the cut. Trace: three Hangul syllables then
				// abc is 12 bytes; with nLength 5 and isAdddot, step one gives one syllable plus
				// ..., step two two syllables plus ..., and a third syllable would reach width 6,
				// so the loop stops there.
				if((bytes[j] & 0x80) != 0){
					if(oL+2 > nLength) break;
					oL+=2; rL+=3;
					j+=2;
				} else {
					if(oL+1 > nLength) break;
					oL+=1; rL+=1;
				}
				
				// r_val changes only inside this loop, so with nLength 0 or empty cleaned text the
				// cleaned, uncut text is returned.
				r_val = new String(bytes, rF, rL, "UTF-8");
				
				//start accept text suffix
				if(isAdddot && rF+rL+3<= bytes.length) r_val += "...";
			}

		} catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return r_val;
	
	}
	
	/**
	 * Width of the decimal text, e.g. 12345 gives 5.
	 */
	public static int getStringLength( BigInteger nText ) {
		 return getStringLength( String.valueOf(nText));
	}
	
	/**
	 * parseDouble throws NumberFormatException for non-numeric text; more than two digits after
	 * the first '.' returns 9999, otherwise the width, e.g. 12.345 gives 9999 and 12.34 gives 5.
	 */
	public static int getStringLength( String nText , int d ) {
		
		Double.parseDouble(nText);
		
		String sText2 = "";
		StringTokenizer st = new StringTokenizer( nText, "."	);
		
		if(st.hasMoreElements()){
			st.nextToken();
			if(st.hasMoreElements()){
				sText2 = st.nextToken();
			}
		}
		
		// For .5 the first token is 5 and there is no second, so it counts as having no decimals.
		if(sText2 != null && sText2.length()>2) return 9999;
		
		return getStringLength( nText );
	}
	
	public static int getStringLength( long nText ) {
		 return getStringLength( String.valueOf(nText));
	}
	
	/**
	 * Display width used alongside strCut: 1 per ASCII byte, 2 per character whose lead byte has
	 * the high bit set, stepping three bytes; null gives 0, one Hangul syllable plus A gives 3,
	 * and &amp; counts as 1.
	 */
	public static int getStringLength(String szText)
	{
		if(szText == null) return 0;
		
		String r_val=szText;
		int oF = 0, oL = 0, rF = 0, rL = 0;
		int nLengthPrev = 0;
		
		r_val = r_val.replaceAll("&amp;","&");//특수문자 변환 복원, substr 문자 짤림 방지(시작)
		r_val = r_val.replaceAll("(!/|\r|\n|&nbsp;)", "");

		try
		{

			byte[] bytes = r_val.getBytes("UTF-8");//바이트로 보관

			//앞에 생략이 있다면
			if(nLengthPrev > 0)
			{
				for(int j=0; j<bytes.length; j++)
				{
					if((bytes[j] & 0x80) != 0)
					{
						oF+=2; rF+=2;
						if(oF+2 > nLengthPrev) break;
						j+=2;
					}
					else
					{
						if(oF+1 > nLengthPrev) break;
						oF+=1; rF+=1;
					}
				}
			}

			//자르는 부분 계산
			for(int j=rF; j<bytes.length; j++)
			{
				if((bytes[j] & 0x80) != 0)
				{
					oL+=2; rL+=2;
					j+=2;
				} else
				{
					oL+=1; rL+=1;
				}
			}

		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return rL-rF;
	}

	// 인증서의 서명 알고리즘으로 해쉬 알고리즘을 구한다. (1: SHA1, 2: SHA256)
	private int getAlgorithem(byte[] certBuf) {
		// Defaults to 1, also when the certificate cannot be parsed; only the two SHA-256 forms
		// checked here give 2, so every flag in this class is 1 or 2.
		int i = 1;
		Certificate cert = new Certificate();
		
		int nRet = cert.ExtractCertInfo(certBuf, certBuf.length);
		
		if( nRet == 0 ) {
			// Both a name and the dotted OID form are accepted for SHA-256 with RSA.
			if( "SHA256WithRSAEncryption".equals(cert.signatureAlgId) || "1.2.840.113549.1.1.11".equals(cert.signatureAlgId) ) {
				i = 2;
			} else if( "sha1 With RSAEncryption".equals(cert.signatureAlgId) ) {
				i = 1;
			} else {
				i = 1;
			}
		}
		
		return i;
	}
	
	// 전송 관련 DigestValue 및 전자서명값 추출 함수
	private String getNodeValue(Node parentNode) {
		// Concatenates all child node values and removes line feeds, so Base64 wrapped over
		// several lines becomes one string before decoding or comparison; carriage returns stay.
		NodeList list = parentNode.getChildNodes();
		String nodeValue = "";
		Node node = null;
		
		for(int j = 0; j < list.getLength(); j++) {
			node = list.item(j);
			nodeValue +=  node.getNodeValue().replaceAll("\n", "");
		}
		
		return nodeValue;
	}

	/**
	 * Prepares an invoice for an outside signer: the same signature insertion, digest and XPath
	 * setup as signXML, using certBuf and xpath_query, then returns signOriginal's canonical
	 * SignedInfo bytes; addSignature later writes that signer's result into ds:SignatureValue.
	 */
	public byte[] makeSignature(Document document, byte[]certBuf) throws Exception {
		
		// The algorithm follows certBuf rather than signCertBuff, and this certificate also goes
		// into KeyInfo, where verifyXML reads it to check the signature.
		int flag = getAlgorithem(certBuf);
		
		Element canonElem = org.apache.xml.security.utils.XMLUtils.createElementInSignatureSpace(document, "CanonicalizationMethod");
		canonElem.setAttributeNS(null, "Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		
		SignatureAlgorithm signatureAlgorithm = null;
		if( flag == 1 ) {
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		} else if( flag == 2 ) {
			signatureAlgorithm = new SignatureAlgorithm(document, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		} 
		
		NodeList nodelist = document.getElementsByTagName("TaxInvoice");
		NodeList nodelist2 = document.getElementsByTagName("TaxInvoiceDocument");
		Node TaxInvoiceNode = nodelist.item(0);
		Node TaxInvoiceDocumentNode = nodelist2.item(0);
		
		InputStream fis = new ByteArrayInputStream(certBuf);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		java.security.cert.Certificate certificate = cf.generateCertificate(fis);
		
		if(! (certificate instanceof X509Certificate)) {
			throw new ETaxException("Not an X.509 certificate");
		}

		X509Certificate cert = (X509Certificate) certificate;
		fis.close();

		
		XMLSignature   xmlsignature   = new XMLSignature(document, null, signatureAlgorithm.getElement(), canonElem);
		
		// Places ds:Signature in the first TaxInvoice before its first TaxInvoiceDocument, as
		// signXML does.
		TaxInvoiceNode.insertBefore(xmlsignature.getElement(), TaxInvoiceDocumentNode);

		Transforms transforms = new Transforms(document);
		
		XPathContainer xPathContainer = new XPathContainer(document);
		xPathContainer.setXPath( xpath_query );
		
		transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
		transforms.addTransform(Transforms.TRANSFORM_XPATH, xPathContainer.getElementPlusReturns());
		
		if( flag == 1 ) {
			xmlsignature.addDocument("", transforms, org.apache.xml.security.utils.Constants.ALGO_ID_DIGEST_SHA1);
		} else if( flag == 2 ) {
			xmlsignature.addDocument("", transforms, "http://www.w3.org/2001/04/xmlenc#sha256");
		}
		
		xmlsignature.addKeyInfo( cert.getPublicKey() );
		xmlsignature.addKeyInfo( cert );
		
		// Digest input is taken while SignatureValue is empty; addSignature fills it later, so the
		// digest still verifies only if xpath_query leaves ds:Signature out.
		XMLSignatureInput input = new XMLSignatureInput(getStringDocument(document, true).getBytes("UTF-8"));
		XMLSignatureInput xpathResultIn = transforms.performTransforms(input);

		String strHashValue = getHash(xpathResultIn.getBytes() , flag);

		Node digestValue = document.getElementsByTagName("ds:DigestValue").item(0);
		digestValue.appendChild(document.createTextNode(strHashValue));
		
		Node XPath = document.getElementsByTagName("ds:XPath").item(0);
		Node textNode = XPath.getFirstChild();
		textNode.setNodeValue(xpath_query);
		
		// These are the bytes verify and verify2 recompute through signOriginal, so a signature
		// made over them checks out there.
		return signOriginal( document );
	}


	// 외부에서 만든 서명값을 ds:SignatureValue에 넣고 문서를 다시 읽어 돌려준다.
	public Document addSignature( Document document, String signData) throws Exception {
		// Appends the text to the first ds:SignatureValue, so it relies on the empty element left
		// by makeSignature.
		document.getElementsByTagName("ds:SignatureValue").item(0).appendChild(document.createTextNode(signData));
		
		// getStringDocument also removes the exact xmlns:kec declaration text, matching the final
		// steps of signXML.
		String strXML = getStringDocument(document);
		strXML = strXML.replaceAll("</ds:Signature>\r\n<TaxInvoiceDocument>", "</ds:Signature><TaxInvoiceDocument>");
		
		// The caller gets a new Document parsed from the adjusted text, not the one passed in.
		document = getDocumentXmlData(strXML);
		
		return document;
	}

}

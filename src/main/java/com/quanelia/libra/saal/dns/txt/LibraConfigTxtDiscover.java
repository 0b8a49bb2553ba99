/*
 * Discovers configuration records that a domain publishes in DNS TXT records. Every lookup goes
 * through getDataFromNameServiceDomain, which picks the JNDI DNS provider or the dnsjava resolver
 * from a static mode flag and joins the TXT strings into one string, using the static timeout. The
 * public methods first read the main record "_libra_config.<domain>". When it holds "configs=",
 * they parse a list of referenced ids and may read each "_libra_config_<id>.<domain>" record;
 * otherwise, when it holds "config:", the configurations are embedded in the main record and split
 * out of it. Result sets put the first default configuration first, and the mode and timeout
 * setters change static state that every later lookup reads.
 */
package com.quanelia.libra.saal.dns.txt;

import com.quanelia.libra.saal.dns.txt.exceptions.DnsTimeoutException;
import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class LibraConfigTxtDiscover {
	
	private static final int MODO_DNS_DISCOVER_JNDI = 1;
	
	private static final int MODO_DNS_DISCOVER_DNS_JAVA = 2;
	
	/**
	 * Lookup backend read on each call by getDataFromNameServiceDomain; starts as JNDI and is
	 * switched only by the two activar methods, so a change affects every later lookup from any
	 * caller.
	 */
	private static int MODO_DNS_DISCOVER_SELECCIONADO = MODO_DNS_DISCOVER_JNDI;
	
	/**
	 * Milliseconds: both backends take this value as a millisecond timeout per query.
	 */
	private static int DEFAULT_DNS_RESOLVE_TIMEOUT = 400;
	
	private static final String CLASSNAME = "LibraConfigTxtDiscover";
	
	private static final String KEY_CONFIG_DOMINIO_FINAL = "dominiofinal";
	
	private static final String DNS_TXT_SERVICE_LIBRA = "_libra_config";	
	
	private static final String PREFIX_DNS_DATA_REFERENCED = "configs=";	
	
	private static final String PREFIX_DNS_DATA_EMBEBBED = "config:";
	
	private static final String DNS_DATA_REFERENCED_CONFIG_DEFAULT = "default=true";
	
	
	/**
	 * Current timeout in milliseconds, shared by both backends and read at each lookup, so
	 * setDnsResolveTimeout affects only lookups started after it.
	 */
	private static int dnsResolveTimeout = DEFAULT_DNS_RESOLVE_TIMEOUT;
	
	/**
	 * Only a single leading character from this list and a single trailing one from the next are
	 * stripped, and they need not match as a pair, so "(a,b]" is accepted.
	 */
	private static final List<String> ARRAY_DELIMITER_CONFIG_START = Arrays.asList("(", "{", "[");

	private static final List<String> ARRAY_DELIMITER_CONFIG_END = Arrays.asList(")", "}", "]");
	

	/**
	 * Makes later lookups use the JNDI DNS provider, which turns any naming failure into a
	 * DnsTimeoutException.
	 */
	public static void activarDNSDiscoverJNDI() {
		
		LoggerUtils.log(2, CLASSNAME, "activarDNSDiscoverJNDI", "");
		
		MODO_DNS_DISCOVER_SELECCIONADO = MODO_DNS_DISCOVER_JNDI;
		
	}
	
	
	
	/**
	 * Makes later lookups use dnsjava, which throws DnsTimeoutException only for a timed-out query
	 * and returns an empty string for other failures.
	 */
	public static void activarDNSDiscoverDnsJava() {
		
		LoggerUtils.log(2, CLASSNAME, "activarDNSDiscoverDnsJava", "");
		
		MODO_DNS_DISCOVER_SELECCIONADO = MODO_DNS_DISCOVER_DNS_JAVA;
		
	}
	
	
	
	/**
	 * The value is stored as given with no range check and is passed unchanged to whichever
	 * backend is active.
	 */
	public static void setDnsResolveTimeout(int timeout) {
		
		LoggerUtils.log(2, CLASSNAME, "setDnsResolveTimeout", "timeout: " + timeout);
		
		dnsResolveTimeout = timeout;
		
	}


	/**
	 * Matches the marker anywhere in the data, not only as a prefix; callers test the referenced
	 * marker first, so this decides only when "configs=" is absent.
	 */
	private static boolean isDnsDataEmbebbedConfigs(String data) {
		
		return data.indexOf(PREFIX_DNS_DATA_EMBEBBED) != -1 ? true : false;

	}
	
	
	private static boolean isDnsDataReferencedConfigs(String data) {
		
		return data.indexOf(PREFIX_DNS_DATA_REFERENCED) != -1 ? true : false;
		
	}
	
	
	
	/**
	 * Returns the concatenation of all strings of all TXT records in the order dnsjava returns
	 * them, with no separator, or an empty string when the query fails for any reason other than a
	 * timeout.
	 */
	private static String getDataFromNameServiceDomainDnsJava(String txtRegister, String domain)
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDataFromNameServiceDomainDnsJava", "Parámetros.  txtRegister: " + txtRegister + ". domain: " + domain);
		
		String service = txtRegister + "." + domain;
		
		Lookup lookup = null;
		org.xbill.DNS.Record[] records = null;
		String data = "";
		Resolver resolver = null;
		
	  	try {
	  		
	  		resolver = new SimpleResolver();
	  		// The first argument is seconds and the second milliseconds, so the whole timeout
	  		// comes from dnsResolveTimeout.
	  		resolver.setTimeout(0, dnsResolveTimeout);
	  		
	  		lookup = new Lookup(service, Type.TXT);
	  		
	  		lookup.setResolver(resolver);
	  			  		
	  		records = lookup.run();
	  		
	  		if (lookup.getResult() == Lookup.SUCCESSFUL) {
		  		if (records != null) {
		  			for (org.xbill.DNS.Record record : records) {
		  				// The lookup asked only for Type.TXT, which is what the cast relies on.
		  				TXTRecord txrRecord = (TXTRecord) record;
		  				
		  				List<String> listTxt = new ArrayList<String>();
		  				for (String strTxt: txrRecord.getStrings())
		  					listTxt.add(strTxt);
		  				for (String strTxt : listTxt)
		  					data = data + strTxt;
		  				
		  			}
		  		}
		  	}		
	  		else if ("timed out".equals(lookup.getErrorString())) {
	  			throw new DnsTimeoutException("Vencido Timeout consulta del dominio DNS: " + domain);
	  		}
	  		
	  	}
	  	catch(TextParseException e) {
	  		LoggerUtils.log(4, CLASSNAME, "getDataFromNameServiceDomainDnsJava", "Error: " + e.getMessage());	 
	  	}
	  	catch (UnknownHostException e) {
	  		LoggerUtils.log(4, CLASSNAME, "getDataFromNameServiceDomainDnsJava", "Error: " + e.getMessage());	 
	  	}
		
		LoggerUtils.log(2, CLASSNAME, "getDataFromNameServiceDomainDnsJava", "Retorno: " + data);
		
		return data;
		
	}
	
	
	
	/**
	 * Returns the concatenated values of the TXT attribute, with no separator, or an empty string
	 * when the name exists but has no TXT attribute.
	 */
	private static String getDataFromNameServiceDomainJNDI(String txtRegister, String domain)
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDataFromNameServiceDomainJNDI", "Parámetros.  txtRegister: " + txtRegister + ". domain: " + domain);
		
		String service = txtRegister + "." + domain;
		
		Hashtable<String, String> env;
		DirContext ctx;
		
		Attributes attrs;
		NamingEnumeration<?> datosTxt;
		String data = "";
		
		env = new Hashtable<String, String>();
		env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
		// "dns:" with no host makes the provider use the DNS servers configured for the platform.
		env.put(Context.PROVIDER_URL, "dns:");
		// The initial timeout is in milliseconds and the provider makes one retry, so a lookup can
		// take longer than dnsResolveTimeout alone.
		env.put("com.sun.jndi.dns.timeout.initial", String.valueOf(dnsResolveTimeout));
		env.put("com.sun.jndi.dns.timeout.retries", "1");
		
		ctx = null;
		
		try {
			
			ctx = new InitialDirContext(env);
			attrs = ctx.getAttributes(service, new String[] { "TXT" } );
			if (attrs.get("txt") != null) {
				datosTxt = attrs.get("txt").getAll();
				List<String> listTxt = new ArrayList<String>();
				while (datosTxt.hasMore())
					listTxt.add((String)datosTxt.next());
				for (String strTxt : listTxt)
					data = data + strTxt;				
			}
			
		}
		catch (NamingException e) {
			
			LoggerUtils.log(4, CLASSNAME, "getDataFromNameServiceDomain", "Error: " + e.getMessage());	 
			
			throw new DnsTimeoutException("Vencido Timeout consulta del dominio DNS: " + domain);
			
		}
		finally {
			if (ctx != null) {
				try {
					ctx.close();
				}
				catch (NamingException e) {
					LoggerUtils.log(4, CLASSNAME, "getDataFromNameServiceDomain", "Error: " + e.getMessage());	
				}
			}
		}
		
		LoggerUtils.log(2, CLASSNAME, "getDataFromNameServiceDomain", "Retorno: " + data);
		
		return data;
		
	}
	
	
	
	/**
	 * Single entry point for all DNS reads in this class, so the mode flag and timeout apply
	 * uniformly to main and per-id records.
	 */
	private static String getDataFromNameServiceDomain(String txtRegister, String domain)
	throws DnsTimeoutException {
		
		String data = null;

		switch(MODO_DNS_DISCOVER_SELECCIONADO) {
			
			case MODO_DNS_DISCOVER_JNDI:
								
				data = getDataFromNameServiceDomainJNDI(txtRegister, domain);
				
				break;
			
			case MODO_DNS_DISCOVER_DNS_JAVA:
				
				data = getDataFromNameServiceDomainDnsJava(txtRegister, domain);
				
				break;
			
		}
		
		return data;
		
	}
	
	
	
	// Places the first default record at the front, keeping the others in their original order
	private static LinkedHashSet<LibraConfigRecord> sortDnsRecords(Set<LibraConfigRecord> unsortedRecords) {
		
		LoggerUtils.log(2, CLASSNAME, "sortDnsRecords", "");
		
		LinkedHashSet<LibraConfigRecord> sortedRecords = new LinkedHashSet<LibraConfigRecord>();
		
		// If no record is default, the loop ends with indexDefault equal to the set size, so the
		// second loop skips nothing. Example: [A, B(default), C] gives indexDefault 1 and the
		// result [B, A, C]; with two defaults only the first moves.
		int indexDefault = 0;
		
		for (LibraConfigRecord rec: unsortedRecords) {
			
			if (rec.isDefaultConfig()) {
				sortedRecords.add(rec);
				break;
			}
			
			indexDefault++;
			
		}
		
		int index = 0;
		
		for (LibraConfigRecord rec: unsortedRecords) {
			
			if (index != indexDefault)			
				sortedRecords.add(rec);
			
			index++;
			
		}
		
		return sortedRecords;
		
	}
	
	
	
	/**
	 * The data is split on the "config:" marker, and each piece is parsed by
	 * LibraConfigRecord.fromString; text before the first marker becomes the first piece, usually
	 * empty.
	 */
	private static  LinkedHashSet<LibraConfigRecord> extractConfigRecordsFromDataEmbebbed(String data) {
		
		LoggerUtils.log(2, CLASSNAME, "extractConfigRecordsFromDataEmbebbed", "Parámetros. data: " + data);
		
		LinkedHashSet<LibraConfigRecord> sortedRecords = new LinkedHashSet<LibraConfigRecord>();
		
		LibraConfigRecord record;
		String[] configs;
		
		configs = data.split(PREFIX_DNS_DATA_EMBEBBED);
		for (String conf : configs) {
			LoggerUtils.log(2, CLASSNAME, "extractConfigRecordsFromDataEmbebbed", "Procesar configuración: " + conf);
			record = LibraConfigRecord.fromString(conf);
			// Pieces for which fromString returns null are dropped, so the set can be smaller than
			// the number of markers.
			if (record != null)
				sortedRecords.add(record);
		}
		
		return sortDnsRecords(sortedRecords);
		
	}
	
	
	
	/**
	 * Parses the reference list into id-only records, adding a description or default flag when
	 * the list supplies them, and returns them with the first default first. Example:
	 * "configs=[prod;default=true,test;Pruebas]" gives prod as the default and test with the
	 * description "Pruebas".
	 */
	private static LinkedHashSet<LibraConfigRecord> extractCommonDataIntoRecordFromDataReferencedSorted(String data) {
		
		LoggerUtils.log(2, CLASSNAME, "extractCommonDataIntoRecordFromDataReferencedSorted", "Parámetros. data: " + data); 
		
		LibraConfigRecord record;
		
		LinkedHashSet<LibraConfigRecord> records = new LinkedHashSet<LibraConfigRecord>();
		
		String[] configs = null;
		
		String[] splittedConfig = null;
		
		// All quotes are removed and every "configs=" occurrence is deleted, not only a leading
		// one.
		String strConfigs = data.replace("\"", "").trim().replace(PREFIX_DNS_DATA_REFERENCED, "");
		
		// At least one character must remain here, and after stripping a leading delimiter at
		// least one more, or charAt throws StringIndexOutOfBoundsException.
		if (ARRAY_DELIMITER_CONFIG_START.contains(String.valueOf(strConfigs.charAt(0))))
			strConfigs = strConfigs.substring(1);
		
		if (ARRAY_DELIMITER_CONFIG_END.contains(String.valueOf(strConfigs.charAt(strConfigs.length() - 1))))
			strConfigs = strConfigs.substring(0, strConfigs.length() - 1);
		
		configs = strConfigs.split(",");
		for (String conf : configs) {
			
			record = new LibraConfigRecord();
			
			splittedConfig = conf.split(";");
			
			for(String element: splittedConfig) {
				
				// The first non-empty element becomes the trimmed id; an empty element before it
				// leaves the id unset, so the next element is taken as the id instead.
				if (StringUtils.isEmpty(record.getId())) {
					
					record.setId(element.trim());
					
				}
				else {
					
					// The match is exact and untrimmed, so " default=true" with a leading space
					// becomes the description; when several other elements follow, the last one
					// wins as description.
					if (DNS_DATA_REFERENCED_CONFIG_DEFAULT.equals(element)) {
						record.setDefaultConfig(true);
					}
					else {
						record.setDescription(element);
					}
					
				}
				
			}
			
			records.add(record);
			
		}
		
		return sortDnsRecords(records);
		
	}
	
	
	
	/**
	 * Turns the reference list into full records by reading "_libra_config_<id>.<domain>" for each
	 * id, keeping the default-first order of the list.
	 */
	private static LinkedHashSet<LibraConfigRecord> extractConfigRecordsFromDataReferenced(String data, String domain) {
		
		LoggerUtils.log(2, CLASSNAME, "extractConfigRecordsFromDataReferenced", "Parámetros. data: " + data + ". domain: " + domain); 
		
		LibraConfigRecord record;
		String dnsDataConfig;
		LinkedHashSet<LibraConfigRecord> sortedRecords = new LinkedHashSet<LibraConfigRecord>();
		
		LinkedHashSet<LibraConfigRecord> referencedRecords = extractCommonDataIntoRecordFromDataReferencedSorted(data);
		
		for (LibraConfigRecord referencedRecord : referencedRecords) {
			
			try {
				
				dnsDataConfig = getDataFromNameServiceDomain(DNS_TXT_SERVICE_LIBRA + "_" + referencedRecord.getId(), domain);
				
				// The default flag is taken from the reference list rather than from the per-id
				// record data.
				record = LibraConfigRecord.fromString(referencedRecord.getId(), dnsDataConfig);
				
				record.setDefaultConfig(referencedRecord.isDefaultConfig());
				
				sortedRecords.add(record);
				
			}
			catch (DnsTimeoutException ex) {
				LoggerUtils.log(4, CLASSNAME, "extractConfigRecordsFromDataReferenced", "Registro " + DNS_TXT_SERVICE_LIBRA + "_" + referencedRecord.getId() + " en DNS: " + domain + " NO encontrado tras timeout " + dnsResolveTimeout + "[ms]"); 
			}
			
		}
		
		return sortedRecords;
		
	}
	
	
	
	public static String getLibraConfigDataFromNameServiceDomain(String domain) 
	throws DnsTimeoutException {
		
		return getDataFromNameServiceDomain(DNS_TXT_SERVICE_LIBRA, domain);
		
	}
	
	
	
	/**
	 * Returns the value of a "dominiofinal" entry in the main TXT data, or the given domain when
	 * there is none. Example: "dominiofinal=\"publico\"" splits into two parts and yields publico.
	 */
	public static String getDnsPublicDomain(String domain)
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDnsPublicDomain", "Parámetros. domain: " + domain);
		
		String publicDomain = domain;
		
		String configNameService = getDataFromNameServiceDomain(DNS_TXT_SERVICE_LIBRA, domain);
		
		if (!StringUtils.isEmpty(configNameService) && configNameService.indexOf(KEY_CONFIG_DOMINIO_FINAL) != -1) {
			
			String[] splitDominioPublico = configNameService.split("=");
			
			// With any other number of "=" in the data, the original domain is kept, though it
			// still goes through the quote removal and trim below.
			publicDomain = splitDominioPublico.length == 2 ? splitDominioPublico[1] : publicDomain;
			
			publicDomain = publicDomain.replace("\"", "");
			publicDomain = publicDomain.trim();
			
		}
		
		LoggerUtils.log(2, CLASSNAME, "getDnsPublicDomain", "Retorno: " + publicDomain);
		
		return publicDomain;
		
	}
	
	
	
	/**
	 * Returns an empty set when the main record is empty or carries neither marker; only a failure
	 * of the main lookup is thrown, since per-id failures are swallowed.
	 */
	public static Set<LibraConfigRecord> getDnsRecordFromDomain(String domain) 
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "Parámetros. domain: " + domain);
		
		LinkedHashSet<LibraConfigRecord> sortedRecords = new LinkedHashSet<LibraConfigRecord>();
		
		String data = getLibraConfigDataFromNameServiceDomain(domain);
		
		if (!StringUtils.isEmpty(data)) {
			
			LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "Procesar data. " + data);
			
			if (isDnsDataReferencedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "isDnsDataReferencedConfigs");
				
				sortedRecords = extractConfigRecordsFromDataReferenced(data, domain);
				
			}
			else if (isDnsDataEmbebbedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "isDnsDataEmbebbedConfigs");
				
				sortedRecords = extractConfigRecordsFromDataEmbebbed(data);
				
			}
			
		}
		
		return sortedRecords;
		
	}
	
	
	
	/**
	 * Sorting again keeps the order of either extraction path, since both already place the first
	 * default at the front.
	 */
	public static LinkedHashSet<LibraConfigRecord> getDnsSortedRecordFromDomain(String domain) 
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDnsSortedRecordFromDomain", "Parámetros. domain: " + domain);
		
		return sortDnsRecords(getDnsRecordFromDomain(domain));
		
	}
	
	
	
	/**
	 * Returns descriptions in default-first order, or null rather than an empty array when the
	 * main record is empty or has neither marker.
	 */
	public static String[] getDnsSortedConfigsFromDomain(String domain) 
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDnsSortedConfigsFromDomain", "Parámetros. domain: " + domain);
		
		String[] sortedDescConfigs = null;
		
		LibraConfigRecord record;		
		String dnsDataConfig;
		
		String data = getLibraConfigDataFromNameServiceDomain(domain);
		
		if (!StringUtils.isEmpty(data)) {
			
			LoggerUtils.log(2, CLASSNAME, "getDnsSortedConfigsFromDomain", "Procesar data. " + data);
			
			if (isDnsDataReferencedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsSortedConfigsFromDomain", "isDnsDataReferencedConfigs");
				
				LinkedHashSet<LibraConfigRecord> referencedRecords = extractCommonDataIntoRecordFromDataReferencedSorted(data);
				sortedDescConfigs = new String[referencedRecords.size()];
				
				int index = 0;
				for (LibraConfigRecord referencedRecord : referencedRecords) {
					
					LoggerUtils.log(2, CLASSNAME, "getDnsSortedConfigsFromDomain", "Procesar record referenciado Config: " + referencedRecord.getId());
					
					if (StringUtils.isEmpty(referencedRecord.getDescription())) {
						
						LoggerUtils.log(2, CLASSNAME, "getDnsSortedConfigsFromDomain", "El record referenciado no contiene la descripcion -> Necesario buscarlo en el registro TXT asociado");
						
						// Unlike extractConfigRecordsFromDataReferenced, a failed per-id lookup
						// here is not caught and propagates as DnsTimeoutException.
						dnsDataConfig = getDataFromNameServiceDomain(DNS_TXT_SERVICE_LIBRA + "_" + referencedRecord.getId(), domain);
						
						record = LibraConfigRecord.fromString(referencedRecord.getId(), dnsDataConfig);
						
						sortedDescConfigs[index++] = record.getDescription();
						
					}
					else {
						
						LoggerUtils.log(2, CLASSNAME, "getDnsSortedConfigsFromDomain", "El record referenciado ya contiene la descripcion");
						
						sortedDescConfigs[index++] = referencedRecord.getDescription();
						
					}
					
				}
				
			}
			else if (isDnsDataEmbebbedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsSortedConfigsFromDomain", "isDnsDataEmbebbedConfigs");
				
				LinkedHashSet<LibraConfigRecord> sortedRecords = extractConfigRecordsFromDataEmbebbed(data);
				
				sortedDescConfigs = new String[sortedRecords.size()];
				
				int index = 0;
				for (LibraConfigRecord refRecord : sortedRecords) {
					sortedDescConfigs[index++] = refRecord.getDescription();
				}
				
			}
			
		}
		
		LoggerUtils.log(2, CLASSNAME, "getDnsSortedConfigsFromDomain", "Número Configuraciones extraidas: " + (sortedDescConfigs != null ? sortedDescConfigs.length : 0));
		
		return sortedDescConfigs;
		
	}
	
	
	/**
	 * Returns ids in default-first order without any per-id DNS reads, or null when the main
	 * record is empty or has neither marker.
	 */
	public static String[] getDnsSortedIdConfigsFromDomain(String domain) 
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDnsSortedIdConfigsFromDomain", "Parámetros. domain: " + domain);
		
		String[] sortedIdConfigs = null;
		
		String data = getLibraConfigDataFromNameServiceDomain(domain);
		
		if (!StringUtils.isEmpty(data)) {
			
			LoggerUtils.log(2, CLASSNAME, "getDnsSortedIdConfigsFromDomain", "Procesar data. " + data);
			
			if (isDnsDataReferencedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsSortedIdConfigsFromDomain", "isDnsDataReferencedConfigs");
				
				LinkedHashSet<LibraConfigRecord> referencedRecords = extractCommonDataIntoRecordFromDataReferencedSorted(data);
				
				sortedIdConfigs = new String[referencedRecords.size()];
				
				int index = 0;
				for (LibraConfigRecord referencedRecord : referencedRecords) {
					sortedIdConfigs[index++] = referencedRecord.getId();
				}
				
			}
			else if (isDnsDataEmbebbedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsSortedIdConfigsFromDomain", "isDnsDataEmbebbedConfigs");
				
				LinkedHashSet<LibraConfigRecord> sortedRecords = extractConfigRecordsFromDataEmbebbed(data);
				sortedIdConfigs = new String[sortedRecords.size()];
				
				int index = 0;
				for (LibraConfigRecord refRecord : sortedRecords) {
					sortedIdConfigs[index++] = refRecord.getId();
				}
				
			}
			
		}
		
		LoggerUtils.log(2, CLASSNAME, "getDnsSortedIdConfigsFromDomain", "Número Configuraciones extraidas: " + (sortedIdConfigs != null ? sortedIdConfigs.length : 0));
		
		return sortedIdConfigs;
		
	}
	
	
	
	/**
	 * Returns the record with the given id, or null if none is found.
	 */
	public static LibraConfigRecord getDnsRecordFromDomain(String domain, String id) 
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "Parámetros. domain: " + domain + ". id: " + id);
		
		LibraConfigRecord record = null;
		
		String dnsDataConfig;
		
		String data = getLibraConfigDataFromNameServiceDomain(domain);
		
		if (!StringUtils.isEmpty(data)) {
			
			LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "Procesar data. " + data);
			
			if (isDnsDataReferencedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "isDnsDataReferencedConfigs");
				
				// In referenced mode the id is not checked against the reference list; the per-id
				// record is read directly, so any id with its own TXT record resolves.
				dnsDataConfig = getDataFromNameServiceDomain(DNS_TXT_SERVICE_LIBRA + "_" + id, domain);
				
				record = LibraConfigRecord.fromString(id, dnsDataConfig);
				
			}
			else if (isDnsDataEmbebbedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "isDnsDataEmbebbedConfigs");
				
				LinkedHashSet<LibraConfigRecord> records = extractConfigRecordsFromDataEmbebbed(data);
				for (LibraConfigRecord rec : records) {
					// getId must be non-null for every embedded record, since equals is called on
					// it.
					if (rec.getId().equals(id)) {
						record = rec;
						break;
					}
				}
				
			}
			
		}
		
		LoggerUtils.log(2, CLASSNAME, "getDnsRecordFromDomain", "Record extraido: " + (record != null ? record.toString() : " NO ENCONTRADO"));
		
		return record;
		
	}
	
	
	
	/**
	 * Index is zero-based in default-first order. In referenced mode, an index outside the list
	 * throws ArrayIndexOutOfBoundsException; in embedded mode, it returns null.
	 */
	public static LibraConfigRecord getDnsSortedRecordByIndexFromDomain(String domain, int index) 
	throws DnsTimeoutException {
		
		LoggerUtils.log(2, CLASSNAME, "getDnsSortedRecordByIndexFromDomain", "Parámetros. domain: " + domain + ". index: " + index);
		
		LibraConfigRecord searchedRecord = null;
		
		String dnsDataConfig;
		
		String data = getLibraConfigDataFromNameServiceDomain(domain);
		
		if (!StringUtils.isEmpty(data)) {
			
			LoggerUtils.log(2, CLASSNAME, "getDnsSortedRecordByIndexFromDomain", "Procesar data. " + data);
			
			if (isDnsDataReferencedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsSortedRecordByIndexFromDomain", "isDnsDataReferencedConfigs");
				
				LinkedHashSet<LibraConfigRecord> referencedRecords = extractCommonDataIntoRecordFromDataReferencedSorted(data);
				
				if (referencedRecords != null && !referencedRecords.isEmpty()) {
					
					LibraConfigRecord refRecordSearched = (LibraConfigRecord) referencedRecords.toArray()[index];
					
					dnsDataConfig = getDataFromNameServiceDomain(DNS_TXT_SERVICE_LIBRA + "_" + refRecordSearched.getId(), domain);
					
					searchedRecord = LibraConfigRecord.fromString(refRecordSearched.getId(), dnsDataConfig);
					
				}
				
			}
			else if (isDnsDataEmbebbedConfigs(data)) {
				
				LoggerUtils.log(2, CLASSNAME, "getDnsSortedRecordByIndexFromDomain", "isDnsDataEmbebbedConfigs");
				
				LinkedHashSet<LibraConfigRecord> sortedRecords = extractConfigRecordsFromDataEmbebbed(data);
				
				int i = 0;
				for (LibraConfigRecord record : sortedRecords) {
					
					if (index == i) {
						searchedRecord = record;
						break;
					}
					
					i++;
					
				}
				
			}
			
		}
		
		LoggerUtils.log(2, CLASSNAME, "getDnsSortedRecordByIndexFromDomain", "Record: " + searchedRecord);
		
		return searchedRecord;
		
	}
	
	
	/**
	 * A non-static inner class, so each instance needs an enclosing LibraConfigTxtDiscover
	 * instance to be created.
	 */
	class LibraDnsConfig {
		
		private String _config;
		
		private boolean _configDefault;
		
		
		public LibraDnsConfig(String config, boolean configDefault) {
			
			_config = config;
			
			_configDefault = configDefault;
			
		}
		
		
		String getConfig() {
			return _config;
		}
		
		boolean isConfigDefault() {
			return _configDefault;
		}
		
	}
	
}

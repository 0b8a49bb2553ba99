/*
 * Works out the network domain of the local machine by trying three sources in turn: a DNS suffix
 * taken from reverse lookups of the interface addresses, the output of an operating-system
 * command, and the canonical name of the local host. Each source turns its failures into an empty
 * or null result so that the next one can be tried. The domain found can then be passed to a DNS
 * TXT lookup for a public domain, and a separate helper takes the domain part out of a mail
 * address.
 */
package com.quanelia.libra.saal.utils;

import com.quanelia.libra.saal.dns.txt.LibraConfigTxtDiscover;
import com.quanelia.libra.saal.dns.txt.exceptions.DnsTimeoutException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DomainUtils
{
	/**
	 * Run through cmd.exe echo so that the shell expands the variable; when it is not defined, the
	 * text comes back unchanged.
	 */
	private static final String COMMAND_DNS_DOMAIN_WINDOWS = "%USERDNSDOMAIN%";
	private static final String COMMAND_DNS_DOMAIN_UNIX = "domainname";

	/**
	 * Returns the part of the canonical host name after the host name and its dot, e.g. host "pc1"
	 * and canonical "pc1.corp.example" give "corp.example"; returns null when the two names are
	 * equal, when the canonical name does not start with the host name, or when the local host
	 * cannot be resolved.
	 */
	private static String getComputerDomainFromInetAddress()
	{
		String domain = null;
		try
		{
			InetAddress localhost = InetAddress.getLocalHost();

			String cannonicalHostName = localhost.getCanonicalHostName();
			String hostName = localhost.getHostName();

			if (hostName != null && cannonicalHostName != null && !cannonicalHostName.equals(hostName) && cannonicalHostName.startsWith(hostName))
			{
				domain = cannonicalHostName.substring(hostName.length() + 1);
			}
		}
		catch (UnknownHostException e)
		{}

		return domain;
	}

	/**
	 * Scans the non-multicast addresses of every interface that is up and returns, with its
	 * leading dot, the suffix of the first reverse-resolved name that begins with the lower-cased
	 * local host name, e.g. ".corp.example"; returns an empty string when nothing matches or the
	 * interface list is null.
	 */
	private static String findDnsSuffix() throws UnknownHostException, SocketException
	{
		String hostName = InetAddress.getLocalHost().getHostName().toLowerCase();
		Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();

		if (ifs == null)
			return "";

		for (NetworkInterface networkInterface : Collections.list(ifs))
		{
			if (!networkInterface.isUp())
			{
				continue;
			}

			for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
			{
				if (address.isMulticastAddress())
				{
					continue;
				}

				String name = address.getHostName().toLowerCase();
				if (name.startsWith(hostName))
				{
					String dnsSuffix = name.substring(hostName.length());
					// Skips names that only share a prefix, e.g. host "pc1" against
					// "pc10.corp.example" leaves "0.corp.example", which has no leading dot.
					if (dnsSuffix.startsWith("."))
					{
						return dnsSuffix;
					}
				}
			}
		}
		return "";
	}

	private static String getComputerDomainFromDnsSuffix()
	{
		String computerDomain = "";
		try
		{
			String dnsSuffix = findDnsSuffix();
			// Drops the leading dot, so ".corp.example" becomes "corp.example".
			computerDomain = (dnsSuffix != null && dnsSuffix.length() > 0) ? dnsSuffix.substring(1) : "";
		}
		catch (SocketException | UnknownHostException e)
		{
			computerDomain = "";
		}

		return computerDomain;
	}

	/**
	 * Returns the command's standard output, lower-cased and with its lines joined without
	 * separators; returns an empty string when the Windows variable is undefined, or null when no
	 * operating system matched or the process could not be started or read.
	 */
	private static String getComputerDomainFromRuntime()
	{
		String domain = null;

		List<String> command = new ArrayList<>();

		if (OSUtils.isWindows())
		{
			command.add("cmd.exe");
			command.add("/c");
			command.add("echo");
			command.add(COMMAND_DNS_DOMAIN_WINDOWS);
		}
		else if (OSUtils.isUnix())
		{
			command.add(COMMAND_DNS_DOMAIN_UNIX);
		}
		else if (OSUtils.isMac())
		{
			command.add(COMMAND_DNS_DOMAIN_UNIX);
		}

		if (command.size() > 0)
		{
			ProcessBuilder process = new ProcessBuilder(command);
			try
			{
				Process commandProcess = process.start();
				try (BufferedReader bufIn = new BufferedReader(new InputStreamReader(commandProcess.getInputStream())))
				{
					StringBuffer sb = new StringBuffer();
					String line = null;
					while ((line = bufIn.readLine()) != null)
					{
						sb.append(line);
					}

					domain = sb.toString().toLowerCase();
				}
				finally
				{
					// Libera los flujos del proceso
					commandProcess.destroy();
				}
			}
			catch (IOException e)
			{
			}
		}

		// The output was lower-cased above, so it is upper-cased again here to match the
		// unexpanded variable name.
		if (OSUtils.isWindows() && domain != null)
		{
			//Si la variable no está definida, el resultado contiene
			// el texto %USERDNSDOMAIN% sin sustituir, que lo
			// sustituimos por vacio
			domain = (domain.toUpperCase().indexOf(COMMAND_DNS_DOMAIN_WINDOWS) != -1) ? "" : domain;
		}

		return domain;
	}

	/**
	 * Tries the DNS suffix, then the command, then the local host's canonical name, moving on only
	 * while the result is empty; the last source can leave null.
	 */
	public static String getComputerDomain()
	{
		String computerDomain = "";

		computerDomain = getComputerDomainFromDnsSuffix();

		if (StringUtils.isEmpty(computerDomain))
		{
			computerDomain = getComputerDomainFromRuntime();
		}

		if (StringUtils.isEmpty(computerDomain))
		{
			computerDomain = getComputerDomainFromInetAddress();
		}

		return computerDomain;
	}

	/**
	 * Uses the computer domain as the starting point of the TXT record lookup; an empty domain is
	 * returned as it is without a lookup, and a DNS timeout reaches the caller.
	 */
	public static String getPublicDomainFromDns() throws DnsTimeoutException
	{
		String publicDomain = getComputerDomain();

		if (!StringUtils.isEmpty(publicDomain))
		{
			publicDomain = LibraConfigTxtDiscover.getDnsPublicDomain(publicDomain);
		}

		return publicDomain;
	}

	/**
	 * The limit of -1 keeps trailing empty parts, so "user@" gives an empty string instead of an
	 * out-of-range index; "a@b@c" gives "b", and null or a string without "@" gives null.
	 */
	public static String getDomainFromMail(String mailAddress)
	{
		return mailAddress != null && mailAddress.contains("@") ? mailAddress.split("@", -1)[1] : null;
	}
}

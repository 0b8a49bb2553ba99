// Stand-in for the Forms client's version holder (the real client is a host program that cannot be had): the static fields the launcher injects.
package oracle.forms.engine;

public class Version {

	static int _clientVersionInteger = 1412000;
	static String _clientVersionString = "14.1.2.0";
	static String _clientVersionStringThreeDigit = "14.1.2";
}

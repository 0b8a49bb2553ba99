// Stand-in for the Forms client applet (the real client is a host program that cannot be had): it shows what the launcher handed it.
package oracle.forms.engine;

import java.applet.Applet;
import java.awt.GridLayout;
import java.awt.Label;

@SuppressWarnings("removal")
public class Main extends Applet {

	private static final String[] PARAMETROS = { "serverURL", "clientDPI", "standaloneapp", "libraClientVersion",
			"libraClientSubVersion", "libraClientUUID", "libraClientArgs", "libraClientTrazaMaxima", "disableSslVerification" };

	@Override
	public void init() {
		setLayout(new GridLayout(0, 1));
		add(new Label("codeBase=" + getCodeBase()));
		add(new Label("documentBase=" + getDocumentBase()));
		for (String parametro : PARAMETROS) {
			add(new Label(parametro + "=" + getParameter(parametro)));
		}
		add(new Label("libraClientTokenSso=" + (getParameter("libraClientTokenSso") != null ? "presente" : "ausente")));
		add(new Label("Version._clientVersionInteger=" + Version._clientVersionInteger));
		add(new Label("Version._clientVersionString=" + Version._clientVersionString));
		add(new Label("Version._clientVersionStringThreeDigit=" + Version._clientVersionStringThreeDigit));
	}
}

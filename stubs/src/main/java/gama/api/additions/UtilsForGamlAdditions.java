// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.additions;

import gama.api.compilation.descriptions.IDescription;

public class UtilsForGamlAdditions {
	/** The argument descriptions of an action. */
	public record Children(IDescription[] args) {}
}

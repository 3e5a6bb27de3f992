// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.compilation.descriptions;

/** A declaration: the value of each of its facets ("name", "type", "init", ...). */
public interface IDescription {
	String facet(String name);
}

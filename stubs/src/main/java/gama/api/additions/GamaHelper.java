// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.additions;

/** An action: its name, the skill class it belongs to and its code. */
public record GamaHelper(String name, Class<?> skill, IGamaGetter code) {}

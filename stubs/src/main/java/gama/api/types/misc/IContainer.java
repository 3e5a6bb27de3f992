// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.types.misc;

public interface IContainer<T> extends Iterable<T> {}

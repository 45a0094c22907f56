/*
 * Names the four operations FeV7ContentProvider tags each sqlParameterProcess call with.
 */
package obbetra.filexpertcore.contentprovider;

public class FeContentProviderContractBase {
	public enum ActionType {
		QUERY, INSERT, UPDATE, DELETE
	}
}

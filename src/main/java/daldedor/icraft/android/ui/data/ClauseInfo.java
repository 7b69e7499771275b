package daldedor.icraft.android.ui.data;

/**
 * One clause of the service terms: the title shown as the group row of the setting panel and the
 * body shown as its only child.
 */
public class ClauseInfo {

	private String title;
	private String body;

	/**
	 * Both strings are stored as given; null is not replaced.
	 */
	public ClauseInfo(String title, String body) {
		this.title = title;
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}

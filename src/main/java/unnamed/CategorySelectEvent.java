/*
 * Event carrying a selected position and the sex string it belongs to.
 */
package unnamed;

public class CategorySelectEvent implements EventBus.EventCallback {
	public int position;
	public String sex;

	public CategorySelectEvent(int position, String sex) {
		this.position = position;
		this.sex = sex;
	}
}

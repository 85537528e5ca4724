/*
 * Event carrying one boolean, read back through isChecked.
 */
package unnamed;

public class BooleanFlagEvent implements EventBus.EventCallback  {


    boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public BooleanFlagEvent(boolean check){
        this.checked = check;
    }

}

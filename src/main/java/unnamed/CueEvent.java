package unnamed;

public class CueEvent implements Events.EventCallback {
}

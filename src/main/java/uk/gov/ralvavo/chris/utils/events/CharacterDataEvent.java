package uk.gov.ralvavo.chris.utils.events;

/**
 * The Class CharacterDataEvent: the text found between tags.
 */
public class CharacterDataEvent {
	
	/** The text. */
	private String characterData;
	
	/**
	 * Instantiates a new character data event.
	 *
	 * @param characterData the text
	 */
	public CharacterDataEvent(String characterData) {
		this.characterData = characterData;
	}
	
	/**
	 * Gives the text.
	 *
	 * @return the text
	 */
	@Override
	public String toString() {
		return characterData;
	}
}

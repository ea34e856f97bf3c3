package systems.ellavel.app.data

/** A directory party as the phone line reads it. */
interface PartyRecord {
    /**
     * The only member a party must expose here.
     */
    val phone: String
}

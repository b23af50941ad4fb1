package de.fenvonia.flinkster.search

enum class ServiceType(override val iconId: Int, override val stringId: Int) : Filter {
    /**
     * Sole entry; both ids are 0, which Android treats as no resource.
     */
    NONE(0, 0);
}

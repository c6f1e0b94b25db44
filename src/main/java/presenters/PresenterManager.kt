package presenters

/** The registry of content presenters, as the about screen names it: the one [presenter.PresenterManager]. */
typealias PresenterManager = presenter.PresenterManager

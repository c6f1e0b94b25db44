// Added to every storytelling page (StorytellingFragment): gives the page's scripts the metadata of the page
// and the app that the _metadata JavaScript interface holds (page_id, page_alias, page_title, page_index, ...).
(function () {
    window.purple = window.purple || {};
    window.purple.getMetadata = function () {
        return window._metadata ? JSON.parse(window._metadata.getMetadata()) : {};
    };
})();

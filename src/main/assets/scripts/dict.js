/* Page functions that the app calls through javascript: URLs. */
function show(id, on) {
    var e = document.getElementById(id);
    if (e) e.style.display = on ? "" : "none";
}
function cancelLoading() {
    show("loading_tip", false);
    show("loading_page", false);
    show("main", true);
}
function hidewebsearchbutton() {
    show("websearchbutton", false);
    show("loading_tip", true);
}
function loadingNext() {
    show("loading_page", true);
    show("main", false);
}
function showAddNote(url) {
    show("add_note", true);
    show("remove_note", false);
}
function showRemoveNote(url) {
    show("add_note", false);
    show("remove_note", true);
}

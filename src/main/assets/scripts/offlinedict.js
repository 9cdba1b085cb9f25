/* The offline dictionaries' blocks in a result page: fold and unfold, and more items that the
   app's bridge (DictJavaScriptHandler) looks up. */
function localShowHide(id) {
    var e = document.getElementById(id);
    if (!e) return;
    if (e.innerHTML == "") {
        bridge.queryInOfflineDict(global_q, id, "showBlock");
    } else {
        e.style.display = e.style.display == "none" ? "" : "none";
    }
}
function fold(id) {
    var e = document.getElementById(id);
    if (e) e.style.display = "none";
}
function showBlock(html, id) {
    var e = document.getElementById(id);
    if (e) { e.innerHTML = html; e.style.display = ""; }
}
function loadMoreBlock(id, pId, kind) {
    var p = document.getElementById(pId);
    if (p) p.style.display = "none";
    bridge.queryInOfflineDict(global_q, id + "_" + kind, "showMoreBlock");
}
function showMoreBlock(html, id) {
    var e = document.getElementById(id.substring(0, id.lastIndexOf("_")) + "_body");
    if (e) e.innerHTML = html;
}
/* Ads in the result page come from an ad service, which is not part of this app: none is shown. */
function loadAd() {
}

package com.velsavio.oneringandroid.network

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the HTTP request, uploading the request's file when it has one.
 *
 * @param request
 * @param handler
 * @param responseCallback
 */
internal class HttpHandlerMakeRequestClosure(
        private val request: HttpRequest,
        private val handler: HttpHandler,
        private val responseCallback: ((response: HttpResponse) -> Unit)?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val file = request.file
        if (file != null) {
            handler.makeRequestToUploadFile(request, file, responseCallback)
        } else {
            handler.makeHttpRequest(request, responseCallback)
        }
    }
}

package com.youdao.dict.common.utils;

/**
 * AsyncTask-style helper for the screens' own background work (a request and its reply): the
 * same task as ImageTask, on its pool.
 */
public abstract class UserTask<Params, Progress, Result> extends ImageTask<Params, Progress, Result> {
}

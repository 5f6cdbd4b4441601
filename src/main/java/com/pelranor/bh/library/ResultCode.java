package com.pelranor.bh.library;

/**
 * 返回码
 */
public enum ResultCode {

    /**
     * 成功
     */
    OK,

    /**
     * 错误：调用的函数错误，例如检测模块粗用等情况
     */
    ERROR_WRONG_STATE,

    /**
     * 错误：检测license文件是否存在且正确
     */
    ERROR_CHECK_LICENSE_FAIL,

    /**
     * 错误：检测模型文件是否存在且正确
     */
    ERROR_CHECK_MODEL_FAIL,

    /**
     * 错误：license文件不存在
     */
    ERROR_LICENSE_FILE_NOT_FOUND,

    /**
     * 错误：license包名不匹配
     */
    ERROR_LICENSE_PACKAGE_NAME_MISMATCH,

    /**
     * 错误：license文件到期
     */
    ERROR_LICENSE_EXPIRE,

    /**
     * 错误：模型文件未找到
     */
    ERROR_MODEL_FILE_NOT_FOUND,

    /**
     * 错误：配置模块失败
     */
    ERROR_CHECK_CONFIG_FAIL

}

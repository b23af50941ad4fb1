/*
 * Contract for an MVP view of data type M: presenters switch it between loading, error and content
 * states and supply the data through setData.
 */
package de.fenvonia.flinkster;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpView;

import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.error.ApingError;

/**
 * Interface for views that has M data object.
 */
public interface FlinksterMVPView<M> extends MvpView {

    void showLoading();

    void showError(HAL3Error error);

    void showError(@NonNull ApingError error);

    void showContent();

    void setData(M data);
}

/*
 * Lists every stored secret and routes row actions to the SecretViewModel shared with the host
 * activity. onCreate must obtain the view model before onCreateView reads it. The view observes
 * allSecrets through SecretsObserver, which refills the list the adapter holds and switches
 * between the list and an empty-state layout. Favourite and delete taps call view model operations
 * that return observables. Item taps open ViewPasswordActivity with the secret passed as an extra.
 */
package com.valbevan.securevault.ui.dashboard.passwords2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.alert.AlertDialogFragment
import com.valbevan.securevault.alert.AlertListener
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.ui.dashboard.MainActivity
import com.valbevan.securevault.ui.viewpassword.ViewPasswordActivity
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.viewmodel.SecretViewModel

class AllPasswordsFragment : Fragment(), PasswordActionListener {

    private lateinit var viewModel: SecretViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.f_all_passwords, container, false)
        // The adapter keeps this list by reference, so SecretsObserver refilling it in place is
        // what changes the rows.
        val secrets = ArrayList<Secret>()
        val adapter = PasswordsAdapter(secrets)
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerViewAll)
        val layoutNoContent: ConstraintLayout = view.findViewById(R.id.layoutNoContent)
        val imageNoContent: ImageView = view.findViewById(R.id.ivNoContent)
        val textTitle: TextView = view.findViewById(R.id.tvNoContentTitle)
        val textNoContent: TextView = view.findViewById(R.id.tvNoContent)
        val button: Button = view.findViewById(R.id.buttonNoContent)
        imageNoContent.setImageResource(R.drawable.ic_no_secret)
        textTitle.text = getString(R.string.no_content_secret_title)
        textNoContent.text = getString(R.string.no_content_secret)
        button.text = getString(R.string.no_content_secret_button)
        button.setOnClickListener {
            // Navigates only when the host is MainActivity, by clicking its llNew nav item.
            if (requireActivity() is MainActivity) ((activity as MainActivity)).clickNavItem(R.id.llNew)
        }
        recyclerView.adapter = adapter
        adapter.listener = this
        adapter.notifyDataSetChanged()
        // Bound to viewLifecycleOwner so that each recreated view gets one live observer.
        // Observers from destroyed views stop instead of piling up.
        viewModel.allSecrets.observe(viewLifecycleOwner, SecretsObserver(layoutNoContent, recyclerView, secrets, adapter))
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showTitle()
        }
    }

    fun showTitle() {
        activity?.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.all_secrets)
    }

    companion object {
        fun newInstance(): AllPasswordsFragment {
            return AllPasswordsFragment()
        }
    }

    override fun onFavouriteClick(position: Int, secret: Secret) {
        // The toast text comes from secret.isFav at the moment the result arrives, not from the
        // Boolean result.
        viewModel.toggleFavourite(secret).observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                ToastHelper.showToast(
                    requireContext(),
                    if (!secret.isFav) "Removed from shortcut" else "Added to shortcut"
                )
            }
        })
    }

    override fun onDeleteClick(position: Int, secret: Secret) {
        // Nothing is deleted until the positive button is pressed, and the negative button does
        // nothing. A successful delete is expected to reach the screen through the allSecrets
        // observer.
        val deleteDialog = AlertDialogFragment.newInstance(3)
        deleteDialog.show(parentFragmentManager, AlertDialogFragment::class.simpleName)
        deleteDialog.listener = object : AlertListener {
            override fun onPositiveClick() {
                viewModel.deleteSecret(secret)
                    .observe(this@AllPasswordsFragment, object : Observer<Boolean> {
                        override fun onChanged(t: Boolean?) {
                            // The list observer refreshes the view; the result itself is not used
                        }
                    })
            }

            override fun onNegativeClick() {

            }
        }
    }

    override fun onItemClick(position: Int, secret: Secret) {
        val showPasswordIntent = Intent(activity, ViewPasswordActivity::class.java)
        showPasswordIntent.putExtra("secret", secret)
        startActivity(showPasswordIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so fragments of that activity share it. The
        // fragment throws if it is not attached.
        viewModel = activity?.let { ViewModelProvider(it).get(SecretViewModel::class.java) }
            ?: throw Exception("Invalid Activity")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class SecretsObserver(
        val layoutNoContent: ConstraintLayout,
        val recyclerView: RecyclerView,
        val secrets: ArrayList<Secret>,
        val adapter: PasswordsAdapter
    ) :
        Observer<List<Secret>> {
        /**
         * A null emission leaves the rows and visibility unchanged. An empty list shows the empty
         * state; for example, deleting the last secret emits [] and the list is hidden.
         */
        override fun onChanged(allSecrets: List<Secret>?) {
            if (allSecrets != null) {
                if (allSecrets.isEmpty()) {
                    layoutNoContent.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    layoutNoContent.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
                secrets.clear()
                secrets.addAll(allSecrets)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
